/*
 * Collects the repository flow of categories with foods into state, setting loading at start, the
 * list and language tag per success, and ShowError on failure.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import cn.com.garmerio.psr_boss_assistant.vm.CategoryManagementContract.SideEffect
import cn.com.garmerio.psr_boss_assistant.vm.CategoryManagementContract.State
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 监听分类+菜品列表
 */
internal suspend fun Syntax<State, SideEffect>.loadCategories() {
    // Read once, so every emission stores the tag current when collection began.
    val currentLanguage = LocalSettingUtils.currentLanguageTag
    // onStart shows loading only before a first success: hasLoaded false gives isLoading true,
    // later calls give false.
    FoodRepo.getCategoriesWithFoods()
        .onStart { reduce { state.copy(isLoading = !state.hasLoaded, languageTag = currentLanguage) } }
        .catch { e ->
            reduce { state.copy(isLoading = false) }
            postSideEffect(SideEffect.ShowError(e))
        }
        .collect { result ->
            result.onSuccess { categoryList ->
                reduce {
                    state.copy(
                        isLoading = false,
                        hasLoaded = true,
                        languageTag = currentLanguage,
                        categories = categoryList,
                    )
                }
            }
            // Result-wrapped failures get the same handling as thrown ones caught above.
            result.exceptionOrNull()?.let { e ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(SideEffect.ShowError(e))
            }
        }
}
