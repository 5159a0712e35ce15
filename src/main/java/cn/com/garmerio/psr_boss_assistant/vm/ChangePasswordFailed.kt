/*
 * Ends a password change attempt on a general failure. It clears isChangingPassword, then posts
 * ShowError with the change-failed message.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.R
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.changePasswordFailed() {
  reduce {
    state.copy(
      isChangingPassword = false,
    )
  }
  postSideEffect(SettingsContract.SideEffect.ShowError(R.string.error_change_password_failed))
}
