/*
 * Handles the result of saving a staff member. On success it clears loading, saves the staff's
 * area ids through AreaRepo, reloads the staff list if that save succeeds, and then posts
 * UpdateStaffSuccess. On failure it clears loading and shows the error.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Staff
import cn.com.garmerio.psr_boss_assistant.network.repo.AreaRepo
import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementContract.SideEffect
import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementContract.State
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

class UpdateStaffCollector(
    private val syntax: Syntax<State, SideEffect>,
    private val staff: Staff,
    private val areaIds: List<Long>,
    private val model: StaffManagementViewModel
) : FlowCollector<Result<Unit>> {

    /**
     * 处理保存员工的结果
     */
    override suspend fun emit(value: Result<Unit>) {
        value.onSuccess {// 保存员工成功，下一步：处理区域信息
            syntax.reduce {
                state.copy(isLoading = false)
            }
            // Assumes the staff already has an id; a null id throws NullPointerException before
            // any area save.
            val id = staff.id!!
            // catch covers only exceptions thrown upstream in the area flow; failures emitted as a
            // Result are shown inside collect instead.
            AreaRepo.saveStaffAreas(id, areaIds)
                .catch { exception ->
                    syntax.postSideEffect(SideEffect.ShowError(exception))
                }
                .collect { result ->
                    if (result.isSuccess) {// 保存区域信息成功，刷新列表页
                        model.loadStaffs()
                    }
                    result.exceptionOrNull()?.let { ex ->
                        syntax.postSideEffect(SideEffect.ShowError(ex))
                    }
                }
            // Runs once the area flow completes, whether or not the area save succeeded.
            syntax.postSideEffect(SideEffect.UpdateStaffSuccess)
        }
        value.onFailure { e ->
            syntax.reduce {
                state.copy(isLoading = false)
            }
            syntax.postSideEffect(SideEffect.ShowError(e))
        }
    }
}
