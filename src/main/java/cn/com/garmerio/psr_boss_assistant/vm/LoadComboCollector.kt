/*
 * Collects one load result for editing an existing combo. On success it flattens the foods of
 * every category and picks the food whose id equals comboId. It rebuilds that food's combo items
 * against the foods with food_type 1, then reduces everything into the edit state in a single
 * step. On failure it clears the loading flag and posts a ShowError side effect, so isLoading ends
 * false on both branches.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.ComboItemDetail
import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 流收集器：先处理成功/失败结果，再结合现有的套餐明细，填充编辑状态
 */
internal class LoadComboCollector(
    private val viewModel: EditCombinationViewModel,
    private val syntax: Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>,
    private val comboId: Long
) : FlowCollector<Result<List<FoodCategory>>> {
    override suspend fun emit(value: Result<List<FoodCategory>>) {
        // A Result is either a success or a failure, so exactly one of the two blocks below runs
        // on each emit.
        value.onSuccess { categories ->
            val allFoods = categories.flatMap { it.foods }
            val singleFoods = allFoods.filter { it.food_type == 1 }
            // The combo is searched among the foods of all categories, not only the singles. If no
            // id matches, combo is null and hydrateComboItems gets an empty list.
            val combo = allFoods.firstOrNull { it.id == comboId }
            val comboItems = viewModel.hydrateComboItems(combo?.combo_items.orEmpty(), singleFoods)
            syntax.reduce {
                // When combo is null, the text fields become empty strings and status becomes
                // 1. The category falls back to the first category's id, or to 0L when categories
                // is empty. isCreateMode is still set to false.
                loadedState(
                    categories = categories,
                    singleFoods = singleFoods,
                    combo = combo,
                    comboItems = comboItems
                )
            }
        }
        // The state is reduced first, so loading has already stopped when the error side effect is
        // posted.
        value.onFailure { throwable ->
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(EditCombinationContract.SideEffect.ShowError(throwable))
        }
    }

    /**
     * 使用已加载的品类、单品及构建好的套餐明细更新状态
     * @param categories 品类列表
     * @param singleFoods 可选单品列表
     * @param combo 套餐详情（可能为空）
     * @param comboItems 匹配单品后的套餐明细
     */
    private fun IntentContext<EditCombinationContract.State>.loadedState(
        categories: List<FoodCategory>,
        singleFoods: List<Food>,
        combo: Food?,
        comboItems: List<ComboItemDetail>
    ) = state.copy(
        isLoading = false,
        categories = categories,
        allFoods = singleFoods,
        combo = combo,
        nameZh = combo?.name_zh.orEmpty(),
        nameUg = combo?.name_ug.orEmpty(),
        image = combo?.image.orEmpty(),
        price = combo?.price.orEmpty(),
        categoryId = combo?.category_id ?: categories.firstOrNull()?.id ?: 0L,
        status = combo?.status ?: 1,
        comboItems = comboItems,
        isCreateMode = false
    )
}
