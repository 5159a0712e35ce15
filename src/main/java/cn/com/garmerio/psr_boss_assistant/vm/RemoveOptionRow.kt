package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.removeOptionRow(index: Int) {
    // An out-of-range index returns without reducing. For example, index 3 with three rows does
    // nothing.
    if (index < 0 || index >= state.dishOptions.rows.size) return
    reduce {
        state.copy(dishOptions = state.dishOptions.copy(rows = state.dishOptions.rows.toMutableList().also { it.removeAt(index) }))
    }
}
