/*
 * Handles an exception thrown by the delete flow: it clears loading first, then posts the error as
 * a ShowError side effect.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

// 错误处理
internal suspend fun Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>.deleteCategoryError(
    e: Throwable
) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(CategoryManagementContract.SideEffect.ShowError(e))
}
