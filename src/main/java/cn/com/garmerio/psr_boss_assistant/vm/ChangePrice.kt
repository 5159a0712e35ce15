/*
 * Replaces price in state with the raw string as entered; nothing parses or checks it.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>.changePrice(
    value: String
) {
    reduce { state.copy(price = value) }
}

/**
 * Stores the price string in the edit state as typed, without parsing it.
 */
@JvmName("changeDishPrice")
suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.changePrice(value: String) = reduce {
    state.copy(price = value)
}
