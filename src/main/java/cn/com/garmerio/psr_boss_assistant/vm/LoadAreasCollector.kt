/*
 * Stores a successfully loaded area list in state. A failed Result changes nothing and posts no
 * side effect.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Area
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * FlowCollector 实现
 * 
 * 成功时更新区域列表
 */
internal class LoadAreasCollector(
    private val syntax: Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>
) : FlowCollector<Result<List<Area>>> {

    override suspend fun emit(value: Result<List<Area>>) {
        // getOrNull returns null on failure, so the let block is skipped.
        value.getOrNull()?.let { areas ->
            syntax.reduce {
                state.copy(areaList = areas)
            }
        }
    }
}
