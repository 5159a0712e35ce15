/*
 * Removes the spec row at the given index from the edit-dish state through an Orbit reduce.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.removeSpecRowAt(
    index: Int
) {
    // An out-of-range index is ignored and the state stays unchanged.
    if (index < 0 || index >= state.specRows.size) return
    reduce {
        val mutableList = state.specRows.toMutableList()
        mutableList.removeAt(index)
        state.copy(specRows = mutableList)
    }
}
