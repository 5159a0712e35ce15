/*
 * Handles each Result from the delete flow, and both branches clear deletingStaff. On success, the
 * deleted staff member is removed from the list and DeleteStaffSuccess is posted. On failure,
 * ShowError is posted.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Staff
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * FlowCollector 实现
 * 
 * 成功时从列表中移除该员工并通知删除成功，
 * 失败时结束删除中状态并显示错误
 */
internal class DeleteStaffCollector(
    private val syntax: Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>,
    private val staffId: Long
) : FlowCollector<Result<Unit>> {

    override suspend fun emit(value: Result<Unit>) {
        value.onSuccess {
            syntax.reduce {
                // Drops every entry whose id equals staffId. For example, ids [1,2,3] with staffId
                // 2 leave [1,3], and an absent id leaves the list unchanged.
                state.copy(
                    staffList = state.staffList.filter { it.id != staffId },
                    deletingStaff = false
                )
            }
            // 发布副作用：删除成功
            syntax.postSideEffect(StaffManagementContract.SideEffect.DeleteStaffSuccess)
        }.onFailure { e ->
            syntax.reduce {
                state.copy(deletingStaff = false)
            }
            // 发布副作用：显示错误
            syntax.postSideEffect(StaffManagementContract.SideEffect.ShowError(e))
        }
    }
}
