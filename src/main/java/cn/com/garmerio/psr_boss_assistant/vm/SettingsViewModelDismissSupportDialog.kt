/*
 * Hides the support dialog by reducing state with isShowSupportDialog false; nothing else changes.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.dismissSupportDialog() {
    reduce { state.copy(isShowSupportDialog = false) }
}
