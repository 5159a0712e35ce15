/*
 * Sets the loading flag as a category update starts; handleCategoryUpdateError clears it on
 * failure.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>.beginCategoryUpdate() {
    reduce { state.copy(isLoading = true) }
}
