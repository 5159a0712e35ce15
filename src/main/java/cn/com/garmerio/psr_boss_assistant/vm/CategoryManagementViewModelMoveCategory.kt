/*
 * Moves one category within the in-memory list during sort mode; saveCategorySort later persists
 * the new order.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>.moveCategory(
    fromIndex: Int,
    toIndex: Int
) {
    if (!state.isSortMode) return
    if (fromIndex !in state.categories.indices) return
    if (toIndex !in state.categories.indices) return
    if (fromIndex == toIndex) return

    val next = state.categories.toMutableList()
    val item = next.removeAt(fromIndex)
    // Example: moving from 0 to 2 turns [A, B, C] into [B, C, A].
    next.add(toIndex, item)
    reduce { state.copy(categories = next) }
}
