/*
 * Clears isLoading first, then posts a ShowError side effect carrying the throwable so the UI can
 * report it.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>.showLoadError(
    e: Throwable
) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(EditCombinationContract.SideEffect.ShowError(e))
}
