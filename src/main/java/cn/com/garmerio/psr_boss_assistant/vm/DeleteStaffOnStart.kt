/*
 * Sets deletingStaff to true before the delete flow emits, so the screen can show deletion in
 * progress.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * onStart 回调的实现
 * 
 * 开始删除时标记为删除中
 */
internal class DeleteStaffOnStart(
    private val syntax: Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>
) {
    suspend fun run() {
        // Only deletingStaff changes, and every other state field is copied unchanged.
        syntax.reduce {
            state.copy(
                deletingStaff = true
            )
        }
    }
}
