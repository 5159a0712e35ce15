/*
 * Applies the status request's Result. On success it rebuilds every category with the food
 * replaced and refreshes the visible foods from the active category. On failure it clears loading
 * and posts ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Food
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 处理API请求返回结果
 */
class SetFoodStatusCollector(
    private val food: Food,
    private val newStatus: Int,
    private val syntax: Syntax<DishManagementContract.State, DishManagementContract.SideEffect>,
    private val foodId: Long,
) : FlowCollector<Result<Unit>> {
    override suspend fun emit(value: Result<Unit>) {
        value.onSuccess {
            val updatedFood = food.copy(status = newStatus)
            // Replacing by foodId in every category keeps a food that appears in several
            // categories consistent.
            val updatedCategories = syntax.state.categories.map { cat ->
                cat.copy(foods = cat.foods.map { if (it.id == foodId) updatedFood else it })
            }
            syntax.reduce {
                // If activeCategoryIndex is out of range, getOrNull yields null and the visible
                // list becomes empty instead of throwing.
                state.copy(
                    isLoading = false,
                    categories = updatedCategories,
                    foods = updatedCategories.getOrNull(state.activeCategoryIndex)?.foods ?: emptyList(),
                )
            }
        }

        // A Result holds either a value or an exception, so only one of the two branches runs.
        value.exceptionOrNull()?.let { e ->
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(DishManagementContract.SideEffect.ShowError(e))
        }
    }
}
