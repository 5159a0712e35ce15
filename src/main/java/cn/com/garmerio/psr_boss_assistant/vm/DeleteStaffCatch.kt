/*
 * Handles an exception thrown in the delete flow. It first clears deletingStaff, then posts the
 * throwable to the view as a ShowError side effect.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * catch 回调的实现
 * 
 * 结束删除中状态并显示错误
 */
internal class DeleteStaffCatch(
    private val syntax: Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>
) {
    suspend fun run(e: Throwable) {
        syntax.reduce {
            state.copy(
                deletingStaff = false
            )
        }
        syntax.postSideEffect(StaffManagementContract.SideEffect.ShowError(e))
    }
}
