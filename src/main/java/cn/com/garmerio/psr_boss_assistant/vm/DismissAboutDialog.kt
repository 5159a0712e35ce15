/*
 * Hides the about dialog and leaves all other state unchanged.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.dismissAboutDialog() {
    reduce { state.copy(isShowAboutDialog = false) }
}
