/*
 * Ends a failed staff update by clearing the loading flag and sending the error to the UI as a
 * ShowError side effect.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementContract.SideEffect
import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 处理员工更新错误
 */
suspend fun FlowCollector<Result<Unit>>.handleUpdateError(
    syntax: Syntax<State, SideEffect>,
    e: Throwable
) {
    syntax.reduce {
        state.copy(isLoading = false)
    }
    // Posted after the reduce, so loading is already off when the error shows.
    syntax.postSideEffect(SideEffect.ShowError(e))
}
