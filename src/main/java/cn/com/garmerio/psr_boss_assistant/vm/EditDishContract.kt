/*
 * Defines the model-view-intent contract for a dish editing screen. State is one immutable
 * snapshot of the form, with names, price, category, status, spec rows, options and templates.
 * Intent lists the messages a screen sends to change that state or to trigger loading and saving.
 * SideEffect carries one-time outcomes of a save rather than stored values.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplate
import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate
import cn.com.garmerio.psr_boss_assistant.vm.dish.DishOptionRow
import cn.com.garmerio.psr_boss_assistant.vm.dish.DishOptions
import cn.com.garmerio.psr_boss_assistant.vm.dish.DishSpecRow

/**
 * This abstract class only groups the three contract types and is never instantiated.
 */
abstract class EditDishContract {
    /**
     * Price is kept as a String, so text that is still being typed is held exactly as entered.
     */
    data class State(
        val isLoading: Boolean,
        val languageTag: String,
        val categories: List<FoodCategory>,
        val food: Food?,
        val nameZh: String,
        val nameUg: String,
        val image: String,

        val price: String,
        val categoryId: Long,
        val status: Int,
        val isParticlable: Int,
        val isCreateMode: Boolean,
        val specRows: List<DishSpecRow> = emptyList(),
        val dishOptions: DishOptions = DishOptions(),
        val specTemplates: List<SpecTemplate> = emptyList(),
        val flavorTemplates: List<FlavorTemplate> = emptyList(),
    ) : BaseContract.UiState {
        companion object {
            /**
             * This is the starting point before any load: names are empty, food is null and
             * isCreateMode is false. specTemplates and flavorTemplates fall back to their empty
             * defaults.
             */
            fun initial() = State(
                isLoading = false,
                languageTag = "zh",
                categories = emptyList(),
                food = null,
                nameZh = "",
                nameUg = "",
                image = "",
                price = "",
                categoryId = 0,
                status = 1,
                isParticlable = 0,
                isCreateMode = false,
                specRows = emptyList(),
                dishOptions = DishOptions(),
            )
        }
    }

    sealed class Intent : BaseContract.Intent {
        data class LoadFood(val foodId: Long) : Intent()
        data object LoadCreateData : Intent()
        data class ChangeNameZh(val value: String) : Intent()
        data class ChangeNameUg(val value: String) : Intent()
        data class SelectCategory(val categoryId: Long) : Intent()
        data class ChangePrice(val value: String) : Intent()
        data class CopyOptionsFrom(val foodId: Long) : Intent()
        data class SetStatus(val status: Int) : Intent()
        data class SetParticlable(val isParticlable: Int) : Intent()
        data object AddSpecRow : Intent()
        /**
         * This intent carries a complete DishSpecRow for the position index in specRows.
         */
        data class UpdateSpecRow(val index: Int, val row: DishSpecRow) : Intent()
        data class RemoveSpecRow(val index: Int) : Intent()
        data object AddOptionRow : Intent()
        data class UpdateOptionRow(val index: Int, val row: DishOptionRow) : Intent()
        data class RemoveOptionRow(val index: Int) : Intent()
        /**
         * Like price, the max-pick value arrives as raw text.
         */
        data class SetOptionsMaxPick(val value: String) : Intent()
        data class ApplySpecTemplate(val template: SpecTemplate) : Intent()
        data class ApplyFlavorTemplate(val template: FlavorTemplate) : Intent()
        data object LoadTemplates : Intent()
        /**
         * All image fields default to null and hasNewImage to false, so a plain Save() carries no
         * upload data. Because bytes is an array, the generated equals compares it by reference,
         * not by content.
         */
        data class Save(
            val hasNewImage: Boolean = false,
            val fileName: String? = null,
            val bytes: ByteArray? = null,
            val mimeType: String? = null
        ) : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data object SaveSuccess : SideEffect()
        /**
         * The Throwable itself is passed on, so the receiver decides how to present it.
         */
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
