/*
 * Chains the repository's delete flow: the start handler runs before collection, the error handler
 * catches upstream exceptions, and emitted Results reach DeleteTableCollector.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.TableRepo

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<TableManagementContract.State, TableManagementContract.SideEffect>.deleteTable(
    tableId: Int
) {
    TableRepo.deleteTable(tableId)
        .onStart { deleteTableStart() }
        .catch { deleteTableError(it) }
        .collect(DeleteTableCollector(this, tableId))
}
