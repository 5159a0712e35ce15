/*
 * Turns sort mode off, leaving every other state field unchanged.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<TableManagementContract.State, TableManagementContract.SideEffect>.exitSortMode() {
    reduce { state.copy(isSortMode = false) }
}
