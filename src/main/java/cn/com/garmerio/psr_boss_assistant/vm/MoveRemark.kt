/*
 * Reorders the currently selected remark list while sort mode is on and writes the new copy back
 * to the order or food list.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>.moveRemark(
    fromIndex: Int,
    toIndex: Int
) {
    if (!state.isSortMode) return
    val currentList = state.getCurrentRemarks()
    // Out-of-range or equal indices are ignored.
    if (fromIndex !in currentList.indices || toIndex !in currentList.indices || fromIndex == toIndex) return

    val updatedList = currentList.toMutableList().apply {
        // Remove then insert: moving 0 to 2 in [a,b,c] gives [b,c,a].
        add(toIndex, removeAt(fromIndex))
    }

    reduce {
        if (state.selectedType == RemarkType.Order) {
            state.copy(orderRemarks = updatedList)
        } else {
            state.copy(foodRemarks = updatedList)
        }
    }
}
