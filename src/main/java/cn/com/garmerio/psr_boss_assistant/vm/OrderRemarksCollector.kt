/*
 * Appends every list carried by a successful Result to the mutable list the caller passes in.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Remark
import kotlinx.coroutines.flow.FlowCollector

internal class OrderRemarksCollector(private val orderRemarks: MutableList<Remark>) : FlowCollector<Result<List<Remark>>> {
    override suspend fun emit(value: Result<List<Remark>>) {
        // getOrThrow rethrows a failed Result's exception, which ends collection.
        orderRemarks.addAll(value.getOrThrow())
    }
}
