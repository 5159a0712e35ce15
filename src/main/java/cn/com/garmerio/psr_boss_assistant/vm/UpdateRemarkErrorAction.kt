/*
 * Ends a failed remark update by clearing the loading flag, then posting a ShowError side effect
 * that carries the exception.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

class UpdateRemarkErrorAction(
    private val syntax: Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>,
) {
    suspend operator fun invoke(e: Throwable) {
        syntax.reduce { state.copy(isLoading = false) }
        syntax.postSideEffect(RemarkManagementContract.SideEffect.ShowError(e))
    }
}
