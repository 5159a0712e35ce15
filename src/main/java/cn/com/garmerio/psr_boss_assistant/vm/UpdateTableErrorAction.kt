/*
 * Handles a throwable from a table update by first clearing the loading flag and then posting the
 * throwable as a ShowError side effect.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class UpdateTableErrorAction(private val syntax: Syntax<TableManagementContract.State, TableManagementContract.SideEffect>) {
    suspend operator fun invoke(collector: FlowCollector<Result<Unit>>, e: Throwable) {
        syntax.reduce { state.copy(isLoading = false) }
        syntax.postSideEffect(TableManagementContract.SideEffect.ShowError(e))
    }
}
