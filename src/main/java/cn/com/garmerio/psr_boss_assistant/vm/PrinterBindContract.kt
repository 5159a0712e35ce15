/*
 * Defines the immutable screen state, the user intents and the one-shot side effects for choosing
 * which foods one printer is bound to, each built on the matching BaseContract type.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.data.Printer

/**
 * Abstract with only nested types, so it is never instantiated directly and only groups the
 * contract types.
 */
abstract class PrinterBindContract {
    /**
     * @param categories 已加载分类
     * @param selectedFoodIds 已被本打印机勾选的餐品 id
     * @param collapsedCategoryIds 已折叠的分类 id（UI 折叠态）
     * @param foodOtherCount   每个餐品被**其他**打印机绑定的次数（key=foodId）
     */
    data class State(
        val printerId: Long,
        val printer: Printer?,
        val languageTag: String,
        val isLoading: Boolean,
        val isSaving: Boolean,
        val categories: List<FoodCategory>,
        val selectedFoodIds: Set<Long>,
        val collapsedCategoryIds: Set<Long>,
        val foodOtherCount: Map<Long, Int>,
        val saved: Boolean,
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starts with printer id 0, no printer, both flags off, empty collections, saved false
             * and language tag "zh".
             */
            fun initial() = State(
                printerId = 0L,
                printer = null,
                languageTag = "zh",
                isLoading = false,
                isSaving = false,
                categories = emptyList(),
                selectedFoodIds = emptySet(),
                collapsedCategoryIds = emptySet(),
                foodOtherCount = emptyMap(),
                saved = false,
            )
        }
    }

    sealed class Intent : BaseContract.Intent {
        /**
         * Carries a printer id of the same kind as State.printerId.
         */
        data class Load(val printerId: Long) : Intent()
        data class ToggleFood(val foodId: Long) : Intent()

        /** 折叠/展开该分类 */
        data class ToggleCategory(val categoryId: Long) : Intent()

        /** 一键：该分类下所有餐品全部选中/全部取消 */
        data class ToggleCategoryAll(val categoryId: Long) : Intent()

        data object Save : Intent()
    }

    /**
     * Either wraps a Throwable or a plain message string.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
        data class ShowMessage(val msg: String) : SideEffect()
    }
}
