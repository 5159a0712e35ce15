/*
 * Ignores successful results and rethrows a failed Result's exception into the collecting flow.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlinx.coroutines.flow.FlowCollector

internal object SaveFoodSortCollector : FlowCollector<Result<*>> {
    override suspend fun emit(value: Result<*>) {
        value.getOrThrow()
    }
}
