/*
 * Marks a password change as in progress by setting isChangingPassword, keeping every other state
 * field.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.changePasswordStarted() {
  reduce {
    state.copy(
      isChangingPassword = true,
    )
  }
}
