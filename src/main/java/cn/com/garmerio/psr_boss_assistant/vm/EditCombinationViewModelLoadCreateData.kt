/*
 * Loads the data needed to create a combo by collecting the repo's categories-with-foods flow,
 * with start, error and emission handling all working on the same Orbit syntax.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

suspend fun loadCreateData(syntax: Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>) {
    val lang = LocalSettingUtils.currentLanguageTag
    // The catch handles only errors from upstream (the repo flow or onStart), not those thrown
    // inside the collector.
    FoodRepo.getCategoriesWithFoods()
        .onStart { LoadingStateUpdater(syntax, lang).invoke(this) }
        .catch { LoadCreateDataErrorHandler(syntax).invoke(this, it) }
        .collect(LoadCreateDataCollector(syntax))
}
