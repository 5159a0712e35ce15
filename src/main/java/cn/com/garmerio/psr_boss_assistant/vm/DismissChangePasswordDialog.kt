/*
 * Hides the change-password dialog by copying state with only that flag cleared.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.dismissChangePasswordDialog() {
    reduce { state.copy(isShowChangePasswordDialog = false) }
}
