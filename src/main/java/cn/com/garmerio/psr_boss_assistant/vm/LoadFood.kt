/*
 * Turns the repository's categories-with-foods flow into editor state for one dish. Loading starts
 * when collection begins. Each collected result either fills every edit field or reports an error.
 * Exceptions thrown by the flow and failed results are handled the same way: both clear isLoading
 * and post ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import cn.com.garmerio.psr_boss_assistant.vm.dish.parseOptions
import cn.com.garmerio.psr_boss_assistant.vm.dish.parseSpecsRows
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/** Load the full categories+foods snapshot, find the matching food by [foodId],
 * and initialise all tracked fields in one reduce call. */
suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.loadFood(foodId: Long) {
    // The tag is read once, so the onStart and success reductions write the same languageTag.
    val lang = LocalSettingUtils.currentLanguageTag
    // Every emission collected here re-initialises all fields,
    // replacing any edits made since the previous emission.
    FoodRepo.getCategoriesWithFoods()
        .onStart { LoadFoodOnStart(this@loadFood, lang)() }
        .catch { e -> LoadFoodCatch(this@loadFood)(e) }
        .collect { result ->
            result.fold(
                onSuccess = { categoriesWithFoods ->
                    val food = categoriesWithFoods.flatMap { it.foods }.find { it.id == foodId }
                    reduce {
                        // If no food has a matching id, food is null and the fields fall back to
                        // defaults. Texts become empty, status and isParticlable become 1, and
                        // categoryId takes the first category's id, or 0L when there are no
                        // categories. For example, foodId 42 missing from categories [7, 9] gives
                        // categoryId 7.
                        state.copy(
                            isLoading = false,
                            languageTag = lang,
                            categories = categoriesWithFoods,
                            food = food,
                            nameZh = food?.name_zh ?: "",
                            nameUg = food?.name_ug ?: "",
                            image = food?.image ?: "",
                            price = food?.price ?: "",
                            categoryId = food?.category_id ?: categoriesWithFoods.firstOrNull()?.id ?: 0L,
                            status = food?.status ?: 1,
                            isParticlable = food?.is_particlable ?: 1,
                            specRows = parseSpecsRows(food?.specs),
                            dishOptions = parseOptions(food?.options),
                        )
                    }
                },
                onFailure = { e -> reduce { state.copy(isLoading = false) }; postSideEffect(EditDishContract.SideEffect.ShowError(e)) }
            )
        }
}
