/*
 * Flags the start of a staff update by setting isLoading in the Orbit state; the result handlers
 * later clear it again.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementContract.SideEffect
import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 标记员工更新开始
 */
suspend fun FlowCollector<Result<Unit>>.markUpdateStarted(
    syntax: Syntax<State, SideEffect>,
) {
    // copy keeps every other state field unchanged.
    syntax.reduce {
        state.copy(isLoading = true)
    }
}
