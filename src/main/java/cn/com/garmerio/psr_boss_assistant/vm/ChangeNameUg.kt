/*
 * Replaces nameUg in the edit-combination state with the given text, without any validation.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>.changeNameUg(
    value: String
) {
    reduce { state.copy(nameUg = value) }
}

/**
 * Reducer that overwrites nameUg in the edit state with the given text, unvalidated.
 */
@JvmName("changeDishNameUg")
suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.changeNameUg(value: String) = reduce {
    state.copy(nameUg = value)
}
