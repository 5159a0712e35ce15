/*
 * Runs the create-or-edit screen for a combo, a food of type 2 made up of type-1 foods, as an MVI
 * view model. handleIntents routes each Intent to a private handler that runs inside intent {},
 * replaces the immutable State through reduce, and reports to the screen through posted
 * SideEffects. Loading either fetches only the category/food tree for a new combo, or fetches that
 * tree first and then the combo detail, filling gaps in the stored items from the matching foods.
 * Saving validates the form, sends the state fields, the serialized items and optional image bytes
 * to FoodRepo, then shows a toast and navigates back on success.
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
     * The form-field handlers store raw text and set hasChanges; the price text is only checked
     * for being a number when saving.
     */
    private fun changeNameZh(value: String) = intent {
        reduce { state.copy(nameZh = value, hasChanges = true) }
    }

    private fun changeNameUg(value: String) = intent {
        reduce { state.copy(nameUg = value, hasChanges = true) }
    }

    private fun changePrice(value: String) = intent {
        reduce { state.copy(price = value, hasChanges = true) }
    }

    private fun selectCategory(categoryId: Long) = intent {
        reduce { state.copy(categoryId = categoryId, hasChanges = true) }
    }

    private fun setStatus(status: Int) = intent {
        reduce { state.copy(status = status, hasChanges = true) }
    }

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
                item_subtotal = "%.2f".format(qty * price),
            )
        }
    }




    private fun loadCreateData() = intent {
        // isLoading is set before the fetch starts, and isFoodLoading is set when collection
        // begins in onStart.
        reduce { state.copy(isLoading = true, errorMsg = "", clearCombo = true) }

        FoodRepo.getCategoriesWithFoods()
            .onStart { reduce { state.copy(isFoodLoading = true) } }
            .collect { result ->
                result.dataOrNull().let { data ->
                    reduce {
                        state.copy(
                            isLoading       = false,
                            isFoodLoading   = false,
                            allCategories   = data ?: emptyList(),
                            // 默认选第一个分类
                            selectedCategoryIndex = 0,
                        )
                    }
                    // 同步默认选中第一个分类
                    data?.firstOrNull()?.let {
                        // The first category's id is also written to categoryId, so a new combo
                        // passes the category check at save time without a manual selection.
                        reduce { state.copy(categoryId = it.id) }
                    }
                }
            }
    }

    private fun loadCombo(comboId: Long) = intent {
        val lang = LocalSettingUtils.currentLanguageTag

        // The detail request is collected inside each emission of the category flow. This makes
        // the full food list available for hydration, and it means each emission of categories
        // triggers a new detail fetch.
        FoodRepo.getCategoriesWithFoods()
            .onStart { reduce { state.copy(isFoodLoading = true) } }
            .catch { e ->
                reduce { state.copy(isFoodLoading = false) }
                // This catch only handles failures of the category flow; the detail flow below has
                // its own catch.
                postSideEffect(EditCombinationContract.SideEffect.ShowToast(e.message ?: "加载失败"))
            }
            .collect { result ->
                val categoriesWithFoods = result.dataOrNull()
                // Missing category data leaves an empty list, but the detail fetch still runs, and
                // its items are then hydrated against no foods.
                reduce { state.copy(isFoodLoading = false, allCategories = categoriesWithFoods ?: emptyList()) }

                FoodRepo.getComboDetail(comboId)
                    .onStart { reduce { state.copy(isDetailLoading = true) } }
                    .catch { e ->
                        reduce { state.copy(isDetailLoading = false, isLoading = false) }
                        postSideEffect(EditCombinationContract.SideEffect.ShowToast(e.message ?: "加载失败"))
                    }
                    .collect { result ->
                        val combo = result.dataOrNull() ?: return@collect
                        val items = combo.items.ifEmpty { emptyList() }

                        // Foods from all categories are flattened into one list, so items can be
                        // matched by id whatever their category.
                        val allFoods = categoriesWithFoods?.flatMap { it.foods } ?: emptyList()
                        reduce {
                            state.copy(
                                isLoading       = false,
                                isDetailLoading = false,
                                comboId         = comboId,
                                comboName       = combo.combo.name_ug,
                                price           = combo.combo.price,
                                status          = combo.combo.status,
                                comboItems      = hydrateComboItems(items,allFoods)
                            )
                        }
                    }
            }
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
            item_subtotal = food.price,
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
                    item_subtotal = food.price,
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
                        item.copy(quantity = quantity, item_subtotal = "%.2f".format(qty * price))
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
    ) = intent {
        // Earlier messages are cleared first, so a warning from a previous attempt does not remain
        // once its cause is fixed.
        reduce { state.copy(errorMsg = "", warningMsg = "") }

        // 校验
        when {
            state.nameZh.isBlank() -> {
                reduce { state.copy(warningMsg = "请输入中文名称") }
                return@intent
            }
            state.nameUg.isBlank() -> {
                reduce { state.copy(warningMsg = "请输入维文名称") }
                return@intent
            }
            state.price.isBlank() || state.price.toDoubleOrNull() == null -> {
                reduce { state.copy(warningMsg = "请输入有效价格") }
                return@intent
            }
            // A categoryId of 0 is treated as no category chosen.
            state.categoryId == 0L -> {
                reduce { state.copy(warningMsg = "请选择分类") }
                return@intent
            }
            state.comboItems.isEmpty() -> {
                reduce { state.copy(warningMsg = "请至少添加一个套餐项目") }
                return@intent
            }
        }

        reduce { state.copy(isSaving = true) }

        // The combo is sent as a Food with food_type 2, using state.comboId as its id.
        val product = Food(
            id         = state.comboId,
            name_zh    = state.nameZh,
            name_ug    = state.nameUg,
            price      = state.price,
            category_id = state.categoryId,
            food_type  = 2,
            status     = state.status,
            // image 传空字符串，新图通过 multipart 上传
            image      = if (hasNewImage) "" else "",
        )

        val itemsJson = state.comboItems.toJsonPriceList()

        // saveCombo is awaited and returns a Result; the image bytes, MIME type and file name are
        // passed through as they are, including null.
        val result = FoodRepo.saveCombo(
            product     = product,
            items       = itemsJson,
            imageBytes  = bytes,
            imageMime   = mimeType,
            fileName    = fileName,
        )

        // isSaving is cleared before either outcome is handled, so the spinner stops even when
        // saving fails.
        reduce { state.copy(isSaving = false) }

        result
            .onSuccess { msg ->
                postSideEffect(EditCombinationContract.SideEffect.ShowToast(msg.ifBlank { "保存成功" }))
                // The success toast is posted before NavigateBack, so the screen receives it
                // first.
                postSideEffect(EditCombinationContract.SideEffect.NavigateBack)
            }
            .onFailure { e ->
                postSideEffect(EditCombinationContract.SideEffect.ShowToast(e.message ?: "保存失败"))
            }
    }
}
