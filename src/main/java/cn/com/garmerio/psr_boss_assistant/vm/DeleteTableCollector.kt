/*
 * Applies the single Result from a table deletion to the Orbit state. On success the table is
 * removed from the list. On failure, loading stops and a ShowError side effect is posted.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

class DeleteTableCollector(
    private val syntax: Syntax<TableManagementContract.State, TableManagementContract.SideEffect>,
    private val tableId: Int
) : FlowCollector<Result<Unit>> {
    override suspend fun emit(value: Result<Unit>) {
        if (value.isSuccess) {
            syntax.reduce {
                state.copy(
                    isLoading = false,
                    tables = state.tables.filterNot { it.id == tableId }
                )
            }
        } else {
            // A failed Result always holds an exception, so this return is only a null guard.
            val e = value.exceptionOrNull() ?: return
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(
                TableManagementContract.SideEffect.ShowError(
                    e
                )
            )
        }
    }

}
