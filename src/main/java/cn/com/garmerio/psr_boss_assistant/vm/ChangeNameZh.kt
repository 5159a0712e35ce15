/*
 * Replaces nameZh in the edit-combination state with the given text, without any validation.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>.changeNameZh(
    value: String
) {
    reduce { state.copy(nameZh = value) }
}

/**
 * Reducer that overwrites nameZh in the edit state with the given text, unvalidated.
 */
@JvmName("changeDishNameZh")
suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.changeNameZh(value: String) = reduce {
    state.copy(nameZh = value)
}
