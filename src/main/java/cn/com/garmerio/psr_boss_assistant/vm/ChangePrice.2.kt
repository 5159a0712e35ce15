/*
 * Stores the price string in the edit state as typed, without parsing it.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.changePrice(value: String) = reduce {
    state.copy(price = value)
}
