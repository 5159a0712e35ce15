/*
 * Changes one food's listing status: it finds the food in the current state's foods list, skips
 * the request if the food is missing or already has the target status, and otherwise calls
 * FoodRepo. The loading flag is set when the flow starts, and SetFoodStatusCollector handles the
 * emitted results.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 切换菜品上架/下架
 */
class SetFoodStatusAction(
    private val enabled: Boolean,
    private val foodId: Long,
) {
    suspend fun run(syntax: Syntax<DishManagementContract.State, DishManagementContract.SideEffect>) {
        // Only the visible foods list is searched, so an id not shown there returns silently.
        val food = syntax.state.foods.firstOrNull { it.id == foodId } ?: return
        // Status 1 means listed and 0 means unlisted.
        val newStatus = if (enabled) 1 else 0
        // 状态未变则不发请求
        if (food.status == newStatus) return

        FoodRepo.setFoodStatus(food, newStatus)
            .onStart { syntax.reduce { state.copy(isLoading = true) } }
            .catch { e ->
                syntax.reduce { state.copy(isLoading = false) }
                // Exceptions thrown by the flow clear loading and reach the UI here.
                syntax.postSideEffect(DishManagementContract.SideEffect.ShowError(e))
            }
            .collect(SetFoodStatusCollector(food, newStatus, syntax, foodId))
    }
}
