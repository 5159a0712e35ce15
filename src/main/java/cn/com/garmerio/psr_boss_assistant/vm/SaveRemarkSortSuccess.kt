/*
 * After a successful sort save, only clears isLoading; the remark lists are left unchanged.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>.saveRemarkSortSuccess() {
    reduce { state.copy(isLoading = false) }
}
