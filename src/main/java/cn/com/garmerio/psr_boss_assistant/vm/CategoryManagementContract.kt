/*
 * Declares the state, user intents and one-off side effects for managing food categories, built on
 * BaseContract's UiState, Intent and SideEffect types. Reordering has its own intents, paired with
 * the isSortMode flag in State.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

abstract class CategoryManagementContract {
    // 定义状态 (State)

    data class State(
        val isLoading: Boolean,
        val hasLoaded: Boolean,
        val languageTag: String,
        val categories: List<FoodCategory>,
        val isSortMode: Boolean
    ) : BaseContract.UiState {
        companion object {
            /**
             * Having both isLoading and hasLoaded means an empty list after a finished load can be
             * told apart from this untouched starting state.
             */
            fun initial() = State(
                isLoading = false,
                hasLoaded = false,
                languageTag = "zh",
                categories = emptyList(),
                isSortMode = false
            )
        }
    }

    // 定义意图 (Intent): 用户的操作

    sealed class Intent : BaseContract.Intent {
        data object LoadCategories : Intent()
        data class CreateCategory(val nameZh: String, val nameUg: String) : Intent()
        data class UpdateCategory(val category: FoodCategory, val nameZh: String, val nameUg: String) : Intent()
        data class DeleteCategory(val categoryId: Long) : Intent()
        data object EnterSortMode : Intent()
        data object ExitSortMode : Intent()
        /**
         * Holds positions in the current categories list rather than category ids, unlike
         * DeleteCategory.
         */
        data class MoveCategory(val fromIndex: Int, val toIndex: Int) : Intent()
        data object SaveCategorySort : Intent()
    }

    // 定义副作用 (SideEffect): 一次性事件

    sealed class SideEffect : BaseContract.SideEffect {
        /**
         * Carries the Throwable itself, not a message.
         */
        data class ShowError(val error: Throwable) : SideEffect()
        data object CreateCategorySuccess : SideEffect()
        data object UpdateCategorySuccess : SideEffect()
    }
}
