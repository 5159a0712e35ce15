/*
 * Validates a new password for one staff member and, if it passes, asks StaffRepo to reset it,
 * reporting the outcome through Orbit side effects. Validation works on the trimmed text. A failed
 * check returns early with a ShowError wrapping an IllegalArgumentException, so no request is made
 * and isBusy is untouched. During the request, onStart sets isBusy, and the thrown-error,
 * failed-Result and success paths each clear it, with success also posting ResetPasswordSuccess.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.StaffRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun resetPassword(
    syntax: Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>,
    password: String,
    staffId: Long,
) {
    // Trimming first means both the length checks and the value sent exclude surrounding spaces,
    // so "  abc123  " goes out as six characters.
    val password = password.trim()

    if (password.isBlank()) {
        syntax.postSideEffect(
            StaffManagementContract.SideEffect.ShowError(
                IllegalArgumentException("请输入密码")
            )
        )
        return
    }
    // Accepted lengths run from 6 through 32 inclusive: a 5-character password stops here and a
    // 33-character one at the next check.
    if (password.length < 6) {
        syntax.postSideEffect(
            StaffManagementContract.SideEffect.ShowError(
                IllegalArgumentException("密码不能少于6位")
            )
        )
        return
    }
    if (password.length > 32) {
        syntax.postSideEffect(
            StaffManagementContract.SideEffect.ShowError(
                IllegalArgumentException("密码不能超过32位")
            )
        )
        return
    }

    StaffRepo
        .resetPassword(staffId, password)
        .onStart {
            syntax.reduce {
                state.copy(isBusy = true)
            }
        }
        .catch {
            syntax.reduce {
                state.copy(isBusy = false)
            }
            syntax.postSideEffect(StaffManagementContract.SideEffect.ShowError(it))
        }
        .collect { result ->
            if (result.isSuccess) {
                syntax.reduce {
                    state.copy(isBusy = false)
                }
                syntax.postSideEffect(StaffManagementContract.SideEffect.ResetPasswordSuccess)
            } else {
                // On failure the busy flag is cleared and the carried error is shown instead of
                // ResetPasswordSuccess.
                result.exceptionOrNull()?.let { error ->
                    syntax.reduce {
                        state.copy(isBusy = false)
                    }
                    syntax.postSideEffect(StaffManagementContract.SideEffect.ShowError(error))
                }
            }
        }
}
