/*
 * Reducer that overwrites nameUg in the edit state with the given text, unvalidated.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.changeNameUg(value: String) = reduce {
    state.copy(nameUg = value)
}
