/*
 * Appends each successful food-remark list to the caller's list, and a failed Result rethrows its
 * exception from emit.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Remark
import kotlinx.coroutines.flow.FlowCollector

internal class FoodRemarksCollector(private val foodRemarks: MutableList<Remark>) : FlowCollector<Result<List<Remark>>>{
    override suspend fun emit(value: Result<List<Remark>>) {
        foodRemarks.addAll(value.getOrThrow())
    }
}
