/*
 * Runs the create-or-edit screen for a combo, a food of type 2 made up of type-1 foods, as an MVI
 * view model. handleIntents routes each Intent to a private handler that runs inside intent {},
 * replaces the immutable State through reduce, and reports to the screen through posted
 * SideEffects. Loading fetches the category/food tree; for an existing combo it also picks the
 * combo from that tree, filling gaps in the stored items from the matching foods. Saving validates
 * the form, uploads an optional new image, sends the combo as a Food of type 2 with its items to
 * FoodRepo, then posts SaveSuccess.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.ComboItemDetail
import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

/**
 * The generic arguments bind this view model to the State, Intent and SideEffect types of
 * EditCombinationContract, which reduce and postSideEffect operate on.
 */
class EditCombinationViewModel : BaseViewModel<
        EditCombinationContract.State,
        EditCombinationContract.Intent,
        EditCombinationContract.SideEffect>() {


    override fun initialState(): EditCombinationContract.State =
        EditCombinationContract.State.initial()

    /**
     * Every branch returns the Job of the handler it starts. LoadCreateData is matched without is
     * because it is a single object.
     */
    override fun handleIntents(intent: EditCombinationContract.Intent): Job =
        when (intent) {
            is EditCombinationContract.Intent.LoadCombo         -> loadCombo(intent.comboId)
            EditCombinationContract.Intent.LoadCreateData       -> loadCreateData()
            is EditCombinationContract.Intent.ChangeNameZh      -> changeNameZh(intent.value)
            is EditCombinationContract.Intent.ChangeNameUg      -> changeNameUg(intent.value)
            is EditCombinationContract.Intent.ChangePrice       -> changePrice(intent.value)
            is EditCombinationContract.Intent.SelectCategory    -> selectCategory(intent.categoryId)
            is EditCombinationContract.Intent.SetStatus         -> setStatus(intent.status)
            is EditCombinationContract.Intent.AddComboItem      -> addComboItem(intent.food)
            is EditCombinationContract.Intent.AddComboItems     -> addComboItems(intent.foods)
            is EditCombinationContract.Intent.RemoveComboItem   -> removeComboItem(intent.foodId)
            is EditCombinationContract.Intent.ChangeItemQuantity -> changeItemQuantity(intent.foodId, intent.quantity)
            is EditCombinationContract.Intent.Save              -> saveCombo(intent.hasNewImage, intent.fileName, intent.bytes, intent.mimeType)
        }


    /**
     * The form-field handlers store raw text; the price text is only checked for being present
     * when saving.
     */
    private fun changeNameZh(value: String) = intent { this.changeNameZh(value) }

    private fun changeNameUg(value: String) = intent { this.changeNameUg(value) }

    private fun changePrice(value: String) = intent { this.changePrice(value) }

    private fun selectCategory(categoryId: Long) = intent { this.selectCategory(categoryId) }

    private fun setStatus(status: Int) = intent { this.setStatus(status) }

    /**
     * Fills blank fields of stored combo items from the food with the same id and recomputes each
     * subtotal. Example: an item with price "0" and blank quantity, whose food costs "12.5",
     * becomes quantity "1", price "12.5" and subtotal "12.50".
     */
    internal fun hydrateComboItems(items:List<ComboItemDetail>, allFoods:List<Food>):List<ComboItemDetail> {
        // If two foods share an id, associateBy keeps the later one.
        val foodMap = allFoods.associateBy { it.id }
        return items.map { item ->
            val f = foodMap[item.item_food_id]
            // A blank price, or one that parses to zero, counts as missing and falls back to the
            // food's price, then to an empty string, which is stored as "0".
            val resolvedPrice = item.item_price.ifBlank { null }?.let {
                if (it.toDoubleOrNull() == 0.0) null else it
            } ?: f?.price ?: ""
            // Only a blank quantity becomes "1". A non-numeric quantity keeps its text but is
            // counted as 1.0 in the subtotal.
            val resolvedQty = item.quantity.ifBlank { "1" }
            // A non-numeric price counts as 0.0, so the subtotal becomes "0.00".
            val price = resolvedPrice.toDoubleOrNull() ?: 0.0
            val qty = resolvedQty.toDoubleOrNull() ?: 1.0
            item.copy(
                item_name_zh = item.item_name_zh.ifBlank { f?.name_zh ?: "" },
                item_name_ug = item.item_name_ug.ifBlank { f?.name_ug ?: "" },
                item_image   = item.item_image.ifBlank { f?.image ?: "" },
                quantity     = resolvedQty,
                item_price   = resolvedPrice.ifBlank { "0" },
                subtotal = "%.2f".format(qty * price),
            )
        }
    }




    private fun loadCreateData() = intent { loadCreateData(this) }

    private fun loadCombo(comboId: Long) = intent {
        val lang = LocalSettingUtils.currentLanguageTag

        // The combo is looked up among the foods of the category tree, whose combo items are
        // hydrated from the matching foods.
        FoodRepo.getCategoriesWithFoods()
            .onStart { startLoading(lang) }
            .catch { e -> showLoadError(e) }
            .collect(LoadComboCollector(this@EditCombinationViewModel, this, comboId))
    }

    private fun addComboItem(food: Food) = intent {
        // Only type-1 foods can be added, and a food already in the combo is ignored, so each food
        // id appears at most once through this path.
        if (food.food_type != 1) return@intent
        if (state.comboItems.any { it.item_food_id == food.id }) return@intent
        // A new item starts at quantity "1", so its subtotal is the food's price string exactly as
        // given.
        val newItem = ComboItemDetail(
            item_food_id  = food.id,
            item_name_zh  = food.name_zh,
            item_name_ug  = food.name_ug,
            item_image    = food.image,
            quantity      = "1",
            item_price    = food.price,
            subtotal      = food.price,
        )
        reduce { state.copy(comboItems = state.comboItems + newItem) }
    }

    private fun addComboItems(foods: List<Food>) = intent {
        // The existing ids are collected into a set so each candidate food can be checked against
        // the current items in one lookup.
        val existIds = state.comboItems.map { it.item_food_id }.toSet()
        val newItems = foods
            .filter { it.food_type == 1 && it.id !in existIds }
            .map { food ->
                ComboItemDetail(
                    item_food_id  = food.id,
                    item_name_zh  = food.name_zh,
                    item_name_ug  = food.name_ug,
                    item_image    = food.image,
                    quantity      = "1",
                    item_price    = food.price,
                    subtotal      = food.price,
                )
            }
        // reduce is skipped when every food was filtered out.
        if (newItems.isNotEmpty()) reduce { state.copy(comboItems = state.comboItems + newItems) }
    }

    private fun removeComboItem(foodId: Long) = intent {
        // Every item carrying this food id is removed.
        reduce { state.copy(comboItems = state.comboItems.filter { it.item_food_id != foodId }) }
    }

    private fun changeItemQuantity(foodId: Long, quantity: String) = intent {
        // Text that does not parse as a number is dropped and the state is left unchanged.
        // Fractional values such as "1.5" are accepted.
        val qty = quantity.toDoubleOrNull() ?: return@intent
        reduce {
            state.copy(
                comboItems = state.comboItems.map { item ->
                    if (item.item_food_id == foodId) {
                        val price = item.item_price.toDoubleOrNull() ?: 0.0
                        // Example: quantity "2" with price "8.5" gives subtotal "17.00".
                        item.copy(quantity = quantity, subtotal = "%.2f".format(qty * price))
                    } else item
                }
            )
        }
    }

    // ── 保存 ──────────────────────────────────────────────────────

    private fun saveCombo(
        hasNewImage: Boolean = false,
        fileName: String? = null,
        bytes: ByteArray? = null,
        mimeType: String? = null,
    ) = intent { this.saveCombo(hasNewImage, fileName, bytes, mimeType) }
}
