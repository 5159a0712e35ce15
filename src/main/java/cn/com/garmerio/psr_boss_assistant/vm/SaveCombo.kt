/*
 * Validates the edit state, uploads a new image if one was chosen, builds a combo Food and sends
 * it to the create or save call. Validation failures post an error and return before isLoading is
 * set. Later failures go to the upload and save handlers, which get this Syntax so they can reduce
 * state and post side effects.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.catch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>.saveCombo(
    hasNewImage: Boolean,
    fileName: String?,
    bytes: ByteArray?,
    mimeType: String?
) {
    // The checks run in the order name, items, price, so only the first missing field is reported.
    if (state.nameZh.isBlank()) {
        postSideEffect(EditCombinationContract.SideEffect.ShowError(IllegalStateException("请输入套餐名称")))
        return
    }
    if (state.comboItems.isEmpty()) {
        postSideEffect(EditCombinationContract.SideEffect.ShowError(IllegalStateException("请至少添加一个菜品")))
        return
    }
    if (state.price.isBlank()) {
        postSideEffect(EditCombinationContract.SideEffect.ShowError(IllegalStateException("请输入套餐价格")))
        return
    }

    reduce { state.copy(isLoading = true) }

    // 如果选了新图片则先上传，否则复用原图 URL
    val imageUrl: String = if (hasNewImage) {
        // All three values are needed to build the request body, and isLoading is already true, so
        // it is reset before returning.
        if (fileName == null || bytes == null || mimeType == null) {
            reduce { state.copy(isLoading = false) }
            postSideEffect(EditCombinationContract.SideEffect.ShowError(IllegalStateException("图片读取失败，请重新选择图片")))
            return
        }
        val uploadedImageUrl = Ref.ObjectRef<String?>()
        FoodRepo.uploadFoodImage(
            fileName,
            bytes.toRequestBody(mimeType.toMediaTypeOrNull())
        )
            .catch { saveComboImageUrlError(this@saveCombo, it) }
            .collect(ImageUrlCollector(uploadedImageUrl, this))

        // Stops without saving when no URL was stored, as after a failed upload.
        uploadedImageUrl.element ?: return
    } else {
        state.image
    }

    val food = Food(
        id = state.combo?.id ?: 0L,
        name_zh = state.nameZh.trim(),
        name_ug = state.nameUg.trim(),
        image = imageUrl,
        category_id = state.categoryId,
        price = state.price.trim().removePrefix("¥"),
        original_price = state.oldPrice,
        food_type = 2,
        status = state.status,
        sort = state.combo?.sort ?: 0,
        combo_items = state.comboItems
    )

    val saveFlow = if (state.isCreateMode) {
        FoodRepo.createFood(food)
    } else {
        FoodRepo.saveFood(food)
    }

    saveFlow
        .catch { saveComboError(this@saveCombo, it) }
        .collect(EditCombinationViewModelSaveComboCollector(this))
}
