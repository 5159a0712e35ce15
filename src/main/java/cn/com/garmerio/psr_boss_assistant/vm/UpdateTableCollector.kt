/*
 * Turns the result of a table update into state changes: both outcomes clear the loading flag,
 * success posts UpdateTableSuccess and reloads the tables, and failure posts ShowError with the
 * exception.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class UpdateTableCollector(private val syntax: Syntax<TableManagementContract.State, TableManagementContract.SideEffect>,
                                    private val model: TableManagementViewModel)
    : FlowCollector<Result<Unit>> {
    override suspend fun emit(value: Result<Unit>) {
        value.onSuccess {
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(TableManagementContract.SideEffect.UpdateTableSuccess)
            // The reload reads the area id and name from the current state, so it refreshes the
            // area held there.
            model.loadTables(syntax.state.areaId, syntax.state.areaName)
        }
        value.onFailure {
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(TableManagementContract.SideEffect.ShowError(it))
        }
    }
}
