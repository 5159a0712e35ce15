/*
 * Persists the order built in sort mode by saving every category with its list position, then
 * leaves sort mode on success or reports the error.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>.saveCategorySort() {
    if (!state.isSortMode) return

    // Sort order is 1-based and follows the current list position.
    val nextCategories = state.categories.mapIndexed { index, category ->
        category.copy(sort = index + 1)
    }

    // Categories are saved one at a time; the first failed result throws and stops the remaining
    // saves.
    runCatching {
        reduce { state.copy(isLoading = true) }
        nextCategories.forEach { category ->
            FoodRepo.saveFoodCategory(category).collect { result ->
                result.getOrThrow()
            }
        }
    }.onFailure { e ->
        reduce { state.copy(isLoading = false) }
        postSideEffect(CategoryManagementContract.SideEffect.ShowError(e))
    }.onSuccess {
        // State takes the renumbered list only after every save has succeeded.
        reduce { state.copy(isLoading = false, categories = nextCategories, isSortMode = false) }
    }
}
