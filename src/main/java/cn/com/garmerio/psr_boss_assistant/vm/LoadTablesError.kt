/*
 * Handles a failed table load: loading stops first, then the throwable is posted as a ShowError
 * side effect.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<TableManagementContract.State, TableManagementContract.SideEffect>.loadTablesError(
    e: Throwable
) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(
        TableManagementContract.SideEffect.ShowError(
            e
        )
    )
}
