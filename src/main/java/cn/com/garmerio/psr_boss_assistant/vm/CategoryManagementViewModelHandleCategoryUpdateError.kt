/*
 * Ends a failed category update by clearing the loading flag, then posting a ShowError side effect
 * with the throwable.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>.handleCategoryUpdateError(
    e: Throwable
) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(CategoryManagementContract.SideEffect.ShowError(e))
}
