/*
 * Ends a failed deletion: it clears the loading flag, then reports the throwable as a ShowError
 * side effect.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<TableManagementContract.State, TableManagementContract.SideEffect>.deleteTableError(
    e: Throwable
) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(
        TableManagementContract.SideEffect.ShowError(e)
    )
}
