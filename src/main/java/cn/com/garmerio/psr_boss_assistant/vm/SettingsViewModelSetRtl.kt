/*
 * Sets isRtl in state directly without changing the stored language tag.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.setRtl(isRtl: Boolean) {
    reduce { state.copy(isRtl = isRtl) }
}
