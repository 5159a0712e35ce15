/*
 * Rethrows the failure inside each emitted Result, so collecting stops with that exception.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlinx.coroutines.flow.FlowCollector

internal object TableManagementViewModelCreateTablesCollector : FlowCollector<Result<Unit>> {
    override suspend fun emit(value: Result<Unit>) {
        value.getOrThrow()
    }
}
