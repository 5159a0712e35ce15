/*
 * Cancels exit by clearing the flag only, with no logout or navigation.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.dismissExitDialog() {
    reduce { state.copy(isShowExitDialog = false) }
}
