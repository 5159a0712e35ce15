/*
 * Sets the loading flag when a table deletion starts and changes nothing else in state.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<TableManagementContract.State, TableManagementContract.SideEffect>.deleteTableStart() {
    reduce { state.copy(isLoading = true) }
}
