/*
 * Describes an edit screen for a food combo in intent, state and side-effect form. State holds the
 * form fields as raw strings and derives a total price from the component items. Intents cover
 * loading, field edits, changes to the item list and saving. Side effects report either a failure
 * or a successful save.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.ComboItemDetail
import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

abstract class EditCombinationContract {

    /** 编辑套餐界面状态 */
    data class State(
        val isLoading: Boolean,
        val languageTag: String,
        val categories: List<FoodCategory>,
        val allFoods: List<Food>,
        val combo: Food?,
        val nameZh: String,
        val nameUg: String,
        val image: String,
        val price: String,
        val categoryId: Long,
        val status: Int,
        val comboItems: List<ComboItemDetail>,
        val isCreateMode: Boolean,
    ) : BaseContract.UiState {

        companion object {
            /**
             * Defaults are not loading, the "zh" language tag, empty lists and blank text,
             * category 0, status 1, and edit mode rather than create mode.
             */
            fun initial() = State(
                isLoading = false,
                languageTag = "zh",
                categories = emptyList(),
                allFoods = emptyList(),
                combo = null,
                nameZh = "",
                nameUg = "",
                image = "",
                price = "",
                categoryId = 0L,
                status = 1,
                comboItems = emptyList(),
                isCreateMode = false,
            )
        }

        /** 自动计算原价（各子菜品 quantity × item_price 之和） */
        val oldPrice: String
            get() {
                // Values that fail to parse count as zero. For example, items (quantity "2", price
                // "3.5") and (quantity "x", price "4") give 7.0 + 0.0 = 7.0, and an empty list
                // gives 0.0.
                val total = comboItems.sumOf {
                    (it.quantity.toDoubleOrNull() ?: 0.0) * (it.item_price.toDoubleOrNull() ?: 0.0)
                }
                // Formats to two decimals using the default locale, so 7.0 becomes "7.00".
                return "%.2f".format(total)
            }
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
        data object SaveSuccess : SideEffect()
    }

    sealed class Intent : BaseContract.Intent {
        data object LoadCreateData : Intent()
        data class LoadCombo(val comboId: Long) : Intent()
        data class ChangeNameZh(val value: String) : Intent()
        data class ChangeNameUg(val value: String) : Intent()
        data class ChangePrice(val value: String) : Intent()
        data class SelectCategory(val categoryId: Long) : Intent()
        data class SetStatus(val status: Int) : Intent()
        data class AddComboItem(val food: Food) : Intent()
        data class RemoveComboItem(val foodId: Long) : Intent()
        /**
         * The quantity stays a string, matching how oldPrice parses item quantities.
         */
        data class ChangeItemQuantity(val foodId: Long, val quantity: String) : Intent()
        data class AddComboItems(val foods: List<Food>) : Intent()
        /**
         * All parameters have defaults, so Save() with no arguments saves without supplying image
         * data.
         */
        data class Save(
            val hasNewImage: Boolean = false,
            val fileName: String? = null,
            val bytes: ByteArray? = null,
            val mimeType: String? = null
        ) : Intent()
    }
}
