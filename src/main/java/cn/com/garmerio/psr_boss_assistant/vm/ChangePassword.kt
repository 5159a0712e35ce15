/*
 * Validates an old, new and confirmation password and posts a ShowError side effect for the first
 * rule that fails. Only when every check passes does it ask StaffRepo to verify the old password
 * for state.staffPhone. After a positive check it changes the password, and
 * ChangePasswordResultCollector handles the result.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.network.repo.StaffRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 修改员工登录密码
 *
 */
suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.changePassword(
    oldPassword: String, newPassword: String, confirmPassword: String
) {
    // Inputs are trimmed before any check, so outer spaces neither count toward length nor reach
    // the repository: "  abc  " becomes "abc", length 3, and fails the length check.
    val oldPwd = oldPassword.trim()
    val newPwd = newPassword.trim()
    val confirmPwd = confirmPassword.trim()

    // Branches are tested in order and only the first match posts an error, so an empty old
    // password with a mismatched confirmation reports just the empty-old error.
    when {
        oldPwd.isBlank() -> postSideEffect(
            SettingsContract.SideEffect.ShowError(
                R.string.error_old_password_empty
            )
        )
        oldPwd.length < 6 -> postSideEffect(
            SettingsContract.SideEffect.ShowError(
                R.string.error_old_password_too_short
            )
        )
        newPwd.isBlank() -> postSideEffect(
            SettingsContract.SideEffect.ShowError(
                R.string.error_new_password_empty
            )
        )
        newPwd.length < 6 -> postSideEffect(
            SettingsContract.SideEffect.ShowError(
                R.string.error_new_password_too_short
            )
        )
        // Together with the previous check, an accepted new password is 6 to 32 characters after
        // trimming.
        newPwd.length > 32 -> postSideEffect(
            SettingsContract.SideEffect.ShowError(
                R.string.error_new_password_too_long
            )
        )
        newPwd != confirmPwd -> postSideEffect(
            SettingsContract.SideEffect.ShowError(
                R.string.error_password_not_match
            )
        )
        // Comparing trimmed values means "abcdef " counts as the same as "abcdef".
        oldPwd == newPwd -> postSideEffect(
            SettingsContract.SideEffect.ShowError(
                R.string.error_new_password_same_as_old
            )
        )
        else -> {
            // The change request is nested inside this collect, so it runs only after the
            // old-password check returns true.
            StaffRepo.checkPassword(state.staffPhone, oldPwd)
                .onStart { changePasswordStarted() }
                .catch { oldPasswordVerifyFailed() }
                .collect { result ->
                    if (result.isSuccess) {
                        // isSuccess was checked just above, so getOrThrow does not throw here.
                        if (result.getOrThrow()) {
                            StaffRepo.changePassword(newPwd)
                                .catch { changePasswordFailed() }
                                .collect(ChangePasswordResultCollector(this@changePassword))
                        } else {
                            // Clears the loading flag before showing the wrong-password error.
                            reduce { state.copy(isChangingPassword = false) }
                            postSideEffect(
                                SettingsContract.SideEffect.ShowError(
                                    R.string.error_old_password_wrong
                                )
                            )
                        }
                    } else {
                        // A failed check gets the same cleanup as a wrong password but a different
                        // message.
                        result.exceptionOrNull()?.let {
                            reduce { state.copy(isChangingPassword = false) }
                            postSideEffect(
                                SettingsContract.SideEffect.ShowError(
                                    R.string.error_old_password_verify_failed
                                )
                            )

                        }
                    }
                }
        }
    }
}
