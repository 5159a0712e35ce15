/*
 * Collects the Result from a save flow and updates the edit-dish state to match. A success stores
 * the saved food and image URL and posts SaveSuccess. A failure posts ShowError. Both paths clear
 * isLoading.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Food


import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

internal class SaveFoodCollector(
    private val syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>,
    private val food: Food,
    private val imageUrl: String
) : FlowCollector<Result<Unit>> {

    override suspend fun emit(value: Result<Unit>) {
        if (value.isSuccess) {
            // The food and imageUrl come from the constructor, because the emitted value only
            // carries Unit.
            syntax.reduce { state.copy(isLoading = false, food = food, image = imageUrl) }
            syntax.postSideEffect(EditDishContract.SideEffect.SaveSuccess)
            return
        }
        val cause = value.exceptionOrNull() ?: return
        // 发生错误时，将 isLoading 重置为 false
        syntax.reduce { state.copy(isLoading = false) }
        syntax.postSideEffect(EditDishContract.SideEffect.ShowError(cause))
    }
}
