/*
 * Turns staff-list results from a flow into state updates on the wrapped Orbit syntax. A success
 * publishes the staffs and ends loading first, then gathers each staff's areas into one map that
 * is set afterwards; a failure ends loading and posts ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Staff
import cn.com.garmerio.psr_boss_assistant.network.repo.AreaRepo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

internal class StaffsCollector(
    private val syntax: Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>,
) : FlowCollector<Result<List<Staff>>> {
    override suspend fun emit(value: Result<List<Staff>>) {
        if (value.isSuccess) {
            val staffs = value.getOrThrow()
            syntax.reduce {
                state.copy(isLoading = false, hasLoaded = true, staffList = staffs)
            }
            // Area lookups that fail are skipped; only successful results end up in the map
            val areaMap = mutableMapOf<Long, List<Long>>()
            // Lookups run one after another, each collected to completion, so areaMap is complete
            // before the second reduce.
            staffs.forEach { staff ->
                val staffId = staff.id
                if (staffId != null) {
                    AreaRepo.getStaffAreas(staffId).catch { }.collect { result ->
                        result.onSuccess { areas ->
                            areaMap[staffId] = areas
                        }
                    }
                }
            }
            // Replaces areaMap as a whole; staff without an id or whose lookups failed have no
            // key.
            syntax.reduce {
                state.copy(staffAreaMap = areaMap)
            }
        } else {
            value.exceptionOrNull()?.let { e ->
                syntax.reduce {
                    state.copy(isLoading = false)
                }
                syntax.postSideEffect(StaffManagementContract.SideEffect.ShowError(e))
            }
        }
    }
}
