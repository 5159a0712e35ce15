/*
 * Turns the outcome of saving the remark sort into state changes, reloading remarks through the
 * view model on success and showing an error on failure.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class SaveRemarkSortCollector(
    private val syntax: Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>,
    private val model: RemarkManagementViewModel,
) : FlowCollector<Result<Unit>> {
    override suspend fun emit(value: Result<Unit>) {
        if (value.isSuccess) {
            // Sort saved: leave sort mode and reload the list
            syntax.reduce { state.copy(isLoading = false, isSortMode = false) }
            model.loadRemarks()
        } else value.exceptionOrNull()?.let {
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(RemarkManagementContract.SideEffect.ShowError(it))
        }
    }
}
