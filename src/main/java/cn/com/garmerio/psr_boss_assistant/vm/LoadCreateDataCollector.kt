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
                // Every form field is cleared and combo is set to null, so values from an
                // earlier load never carry over. An empty category list gives categoryId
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
        allFoods = singles,
        combo = null,
        nameZh = "",
        nameUg = "",
        image = "",
        price = "",
        categoryId = cats.firstOrNull()?.id ?: 0L,
        status = 1,
        comboItems = emptyList(),
        isCreateMode = true
    )
}

/**
 * Turns each emitted category result into Orbit state for the create-dish form: success fills the
 * form with the fetched categories, and failure clears loading and posts an error.
 */
internal class EditDishLoadCreateDataCollector(
    private val syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>,
    private val languageTag: String
) : FlowCollector<Result<List<FoodCategory>>> {
    override suspend fun emit(value: Result<List<FoodCategory>>) {
        // Every successful emission rebuilds the form from scratch, so a later emission from the
        // repository flow overwrites any edits made in between.
        if (value.isSuccess) {
            val categories = value.getOrThrow()
            syntax.reduce {
                // Fresh form for a new dish: cleared texts, first category selected
                state.copy(
                    isLoading = false,
                    languageTag = languageTag,
                    categories = categories,
                    food = null,
                    nameZh = "",
                    nameUg = "",
                    image = "",
                    price = "",
                    categoryId = categories.firstOrNull()?.id ?: 0L,
                    status = 1,
                    isParticlable = 0,
                    isCreateMode = true
                )
            }
        } else {
            // This failure path mirrors LoadCreateDataCatch but covers errors delivered inside the
            // Result rather than thrown by the flow, and nothing is posted when no exception is
            // present.
            val e = value.exceptionOrNull()
            if (e != null) {
                syntax.reduce {
                    state.copy(isLoading = false)
                }
                syntax.postSideEffect(
                    EditDishContract.SideEffect.ShowError(e)
                )
            }
        }
    }
}
