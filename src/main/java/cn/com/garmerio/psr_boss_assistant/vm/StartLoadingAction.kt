/*
 * Marks the remark screen as loading; the success and error handlers later set isLoading back to
 * false.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

class StartLoadingAction(
    private val intent: Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>,
) {
    suspend operator fun invoke() {
        intent.reduce { state.copy(isLoading = true) }
    }
}
