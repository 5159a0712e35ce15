/*
 * Turns the single Result from the staff-creation flow into Orbit state updates and side effects.
 * On success it clears the loading flag, then saves the new staff member's area ids through a
 * nested flow handled by StaffAreasErrorHandler and StaffAreasCollector, or reloads the staff list
 * when no id came back. It then posts CreateStaffSuccess. On failure it clears loading and posts
 * the error as ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Staff
import cn.com.garmerio.psr_boss_assistant.network.repo.AreaRepo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

// 创建员工的收集器
class CreateStaffCollector(
    private val syntax: Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>,
    private val model: StaffManagementViewModel,
    private val areaIds: List<Long>
): FlowCollector<Result<Staff>> {
    override suspend fun emit(value: Result<Staff>) {
        if (value.isSuccess) {
            val staff = value.getOrThrow()

            // 创建成功后结束加载状态
            syntax.reduce {
                state.copy(isLoading = false)
            }

            // 保存员工负责的区域
            staff.id?.let {
                AreaRepo.saveStaffAreas(it, areaIds)
                    .catch(StaffAreasErrorHandler(syntax))
                    .collect(StaffAreasCollector(model, syntax))
            } ?: run {
                // 没有员工id时直接重新加载员工列表
                model.loadStaffs()
            }

            // This is posted only after the nested area-save flow has been fully collected,
            // because collect suspends until that flow completes.
            syntax.postSideEffect(StaffManagementContract.SideEffect.CreateStaffSuccess)
        } else {
            val err = value.exceptionOrNull()

            if (err == null) {
                return // 该情况不会出现
            }

            // 失败时只需将isLoading置false，然后弹出一个错误消息
            syntax.reduce {
                state.copy(isLoading = false)
            }

            syntax.postSideEffect(StaffManagementContract.SideEffect.ShowError(err))
        }
    }

}
