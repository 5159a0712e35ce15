/*
 * Loads categories with their foods from FoodRepo into the dish-management state as an Orbit
 * intent. It sets the loading flag when collection starts and stores the list plus the active
 * category's foods on success. A thrown exception or a failed Result clears the flag and posts
 * ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<DishManagementContract.State, DishManagementContract.SideEffect>.loadCategoriesWithFoods() {
    val currentLanguageTag = LocalSettingUtils.currentLanguageTag
    FoodRepo.getCategoriesWithFoods()
        .onStart {
            // The spinner shows only before the first successful load, so later refreshes keep the
            // existing content visible.
            reduce { state.copy(isLoading = !state.hasLoaded, languageTag = currentLanguageTag) }
        }
        .catch { e ->
            reduce { state.copy(isLoading = false) }
            postSideEffect(DishManagementContract.SideEffect.ShowError(e))
        }
        .collect { result ->
            result
                .onSuccess { categories ->
                    val activeIndex = state.activeCategoryIndex.coerceIn(0, (categories.size - 1).coerceAtLeast(0))
                    val activeCategory = categories.getOrNull(activeIndex)
                    reduce { 
                        state.copy(
                            isLoading = false, hasLoaded = true,
                            languageTag = currentLanguageTag,
                            categories = categories,
                            activeCategoryIndex = activeIndex, 
                            foods = activeCategory?.foods ?: emptyList(),
                        )
                    }
                }
                .onFailure { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(DishManagementContract.SideEffect.ShowError(e))
                }
        }
}
