/*
 * After a failed sort save, clears the loading flag and posts ShowError with the exception,
 * leaving the remark lists as they are.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>.saveRemarkSortFailure(
    e: Throwable
) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(RemarkManagementContract.SideEffect.ShowError(e))
}
