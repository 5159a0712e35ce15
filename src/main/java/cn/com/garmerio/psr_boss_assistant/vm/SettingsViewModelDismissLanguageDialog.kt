/*
 * Hides the language dialog by reducing state with isShowLanguageDialog false; nothing else changes.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.dismissLanguageDialog() {
    reduce { state.copy(isShowLanguageDialog = false) }
}
