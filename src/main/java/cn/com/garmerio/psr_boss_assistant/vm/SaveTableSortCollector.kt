/*
 * Turns the result of saving a table order into state changes: success clears both loading and
 * sort mode and reloads the tables, while failure clears loading only and posts an error.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class SaveTableSortCollector(private val syntax: Syntax<TableManagementContract.State, TableManagementContract.SideEffect>,
                                      private val model: TableManagementViewModel)
    : FlowCollector<Result<Unit>> {
    override suspend fun emit(value: Result<Unit>) {
        value.onSuccess {
            // Saving the order also leaves sort mode
            syntax.reduce {
                state.copy(isLoading = false, isSortMode = false)
            }
            // The area id and name are read from the state after the reduce, so the reload targets
            // the area currently held in state.
            model.loadTables(syntax.state.areaId, syntax.state.areaName)
        }
        value.onFailure {
            syntax.reduce {
                state.copy(isLoading = false)
            }
            syntax.postSideEffect(TableManagementContract.SideEffect.ShowError(it))
        }
    }
}
