/*
 * Describes a dish management screen: intents ask for loading, category selection, food edits and
 * sorting, State holds the loaded categories and foods, and errors arrive as one-off side effects.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

abstract class DishManagementContract {
    data class State(
        val isLoading: Boolean,
        val hasLoaded: Boolean,
        val languageTag: String,
        val categories: List<FoodCategory>,
        val activeCategoryIndex: Int,
        val foods: List<Food>,
        val isSortMode: Boolean,
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starts idle and not yet loaded, with tag "zh" and index 0 selected.
             */
            fun initial() = State(false, false, "zh", emptyList(), 0, emptyList(), false)
        }
    }

    sealed class Intent : BaseContract.Intent {
        data object LoadCategoriesWithFoods : Intent()
        /**
         * The index points into State.categories, which is empty until loading finishes, so index
         * 0 refers to no category at first.
         */
        data class SelectCategory(val index: Int) : Intent()
        data class DeleteFood(val foodId: Long) : Intent()
        data class SetFoodStatus(val foodId: Long, val enabled: Boolean) : Intent()
        data object EnterSortMode : Intent()
        data class MoveFood(val fromIndex: Int, val toIndex: Int) : Intent()
        data object SaveFoodSort : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
