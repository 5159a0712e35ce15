/*
 * When invoked, sets isLoading in the shared table-management state through the given Orbit
 * syntax; the collector argument is not read.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class UpdateTableStartAction(private val syntax: Syntax<TableManagementContract.State, TableManagementContract.SideEffect>) {
    suspend operator fun invoke(collector: FlowCollector<Result<Unit>>): Unit = syntax.reduce { state.copy(isLoading = true) }
}
