/*
 * Ends a password change attempt after the old password fails verification. It clears
 * isChangingPassword, then posts ShowError with the matching message.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.R
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.oldPasswordVerifyFailed() {
  reduce {
    state.copy(
      isChangingPassword = false,
    )
  }
  postSideEffect(SettingsContract.SideEffect.ShowError(R.string.error_old_password_verify_failed))
}
