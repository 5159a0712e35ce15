/*
 * Loads categories for the create-dish form by collecting FoodRepo.getCategoriesWithFoods() with the
 * current language tag, sending the start, thrown errors and emitted results to separate handlers.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

import org.orbitmvi.orbit.syntax.Syntax

internal class LoadCreateDataAction {
    suspend fun run(syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>) {
        val languageTag = LocalSettingUtils.currentLanguageTag
        FoodRepo.getCategoriesWithFoods()
            .onStart {
                LoadFoodOnStart(syntax, languageTag)()
            }
            .catch {
                LoadCreateDataCatch(syntax).invoke(it)
            }
            .collect(EditDishLoadCreateDataCollector(syntax, languageTag))
    }
}
