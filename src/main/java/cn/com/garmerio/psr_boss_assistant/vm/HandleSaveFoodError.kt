/*
 * Ends a failed save by clearing isLoading, then posts the throwable as a ShowError side effect.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.handleSaveFoodError(e: Throwable) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(EditDishContract.SideEffect.ShowError(e))
}
