/*
 * Switches the table screen state into sort mode, changing nothing else.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<TableManagementContract.State, TableManagementContract.SideEffect>.enterSortMode() {
    reduce { state.copy(isSortMode = true) }
}
