/*
 * Handles a failed staff load by clearing the loading flag first, then posting the throwable as a
 * ShowError side effect.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>.onStaffsLoadError(
    e: Throwable,
) {
    reduce {
        state.copy(isLoading = false)
    }
    postSideEffect(StaffManagementContract.SideEffect.ShowError(e))
}
