/*
 * Marks the remark screen as loading; the success and error handlers later set isLoading back to
 * false.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

class StartLoadingAction(
    private val syntax: Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>,
) {
    suspend operator fun invoke() {
        syntax.reduce { state.copy(isLoading = true) }
    }
}
