/*
 * Hides the support dialog, then posts a dial request with the support phone number from state.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.confirmSupportCall() {
    reduce { state.copy(isShowSupportDialog = false) }
    postSideEffect(SettingsContract.SideEffect.DialPhone(state.supportPhone))
}
