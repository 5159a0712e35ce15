/*
 * Turns each emitted category result into Orbit state: success fills the form with the fetched
 * categories, and failure clears loading and posts an error.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

internal class LoadCreateDataCollector(
    private val syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>,
    private val languageTag: String
) : FlowCollector<Result<List<FoodCategory>>> {
    override suspend fun emit(value: Result<List<FoodCategory>>) {
        // Every successful emission rebuilds the form from scratch, so a later emission from the
        // repository flow overwrites any edits made in between.
        if (value.isSuccess) {
            val foodList = value.getOrThrow()
            syntax.reduce {
                // Fresh form for a new dish: cleared texts, first category selected
                state.copy(
                    isLoading = false,
                    languageTag = languageTag,
                    foodGroupList = foodList,
                    null,
                    "",
                    "",
                    "",
                    "",
                    selectedFoodGroupId = foodList.firstOrNull()?.id ?: 0L,
                    1,
                    0,
                    true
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
