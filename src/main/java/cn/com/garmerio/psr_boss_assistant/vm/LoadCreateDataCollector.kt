/*
 * Collects one load result for creating a new combo. On success it keeps all categories, takes the
 * foods with food_type 1 from every category, and resets the form to blank values. On failure it
 * clears loading and posts ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 流收集器：当返回成功时更新可选项，失败则提示错误
 */
internal class LoadCreateDataCollector(
    private val syntax: Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>
) : FlowCollector<Result<List<FoodCategory>>> {
    override suspend fun emit(value: Result<List<FoodCategory>>) {
        value.onSuccess { cats ->
            val singles = cats.flatMap { it.foods }.filter { it.food_type == 1 }
            syntax.reduce {
                // Every form field is cleared and editingCombo is set to null, so values from an
                // earlier load never carry over. An empty category list gives selectedCategoryId
                // 0L.
                createState(cats, singles)
            }
        }
        value.onFailure { e ->
            syntax.reduce {
                state.copy(isLoading = false)
            }
            syntax.postSideEffect(EditCombinationContract.SideEffect.ShowError(e))
        }
    }

    /**
     * 根据已收集的品类和单品计算新的编辑状态
     * @param cats 品类列表
     * @param singles 可选单品列表
     */
    private fun IntentContext<EditCombinationContract.State>.createState(
        cats: List<FoodCategory>,
        singles: List<Food>
    ) = state.copy(
        isLoading = false,
        categories = cats,
        singleFoods = singles,
        editingCombo = null,
        nameZh = "",
        nameUg = "",
        imageUrl = "",
        price = "",
        selectedCategoryId = cats.firstOrNull()?.id ?: 0L,
        comboStatus = 1,
        comboItems = emptyList(),
        isNewCombo = true
    )
}
