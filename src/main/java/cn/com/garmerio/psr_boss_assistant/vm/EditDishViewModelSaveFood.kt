/*
 * Saves the dish being edited as one Orbit intent step: it sets isLoading, resolves the image,
 * builds a Food from the state and sends it to FoodRepo. If no new image was picked, the state's
 * current image is reused. Otherwise the bytes are uploaded first and the returned URL is used.
 * Each failure path clears isLoading and posts ShowError before stopping. On success the state
 * keeps the saved Food and its image, and SaveSuccess is posted.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import cn.com.garmerio.psr_boss_assistant.vm.dish.buildOptionsJson
import cn.com.garmerio.psr_boss_assistant.vm.dish.buildSpecsJson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.catch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.orbitmvi.orbit.syntax.Syntax

internal class EditDishViewModelSaveFood(private val hasNewImage: Boolean, private val fileName: String?, private val bytes: ByteArray?, private val mimeType: String?) :
    suspend (Syntax<EditDishContract.State, EditDishContract.SideEffect>) -> Unit {

        override suspend fun invoke(syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>) {
            syntax.reduce {
                state.copy(isLoading = true)
            }

            val image: String
            if (!hasNewImage) {
                image = syntax.state.image
            } else {
                // A new image needs its file name, bytes and MIME type; if any is null, loading is
                // cleared and an error is posted before any network call.
                if (fileName == null || bytes == null || mimeType == null) {
                    syntax.reduce { state.copy(isLoading = false) }
                    syntax.postSideEffect(EditDishContract.SideEffect.ShowError(IllegalStateException("图片读取失败，请重新选择图片")))
                    return
                }
                // Filled by the upload; stays null when the upload failed
                val imageUrl = Ref.ObjectRef<String>()
                val requestBody = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
                // Only the last emitted URL is kept. A failed upload is reported inside catch, so
                // the flow then ends without an exception and imageUrl stays null.
                FoodRepo.uploadFoodImage(fileName, requestBody)
                    .catch { throwable ->
                        syntax.handleImageUrlError(throwable)
                    }
                    .collect(EditDishImageUrlCollector(imageUrl, syntax))
                // Stops the save when no URL arrived; the collector or the catch has already shown the error.
                image = imageUrl.element ?: return
            }

            val savedFood = Food(
                id = syntax.state.food?.id ?: 0L,
                name_zh = syntax.state.nameZh.trim(),
                name_ug = syntax.state.nameUg.trim(),
                image = image,
                category_id = syntax.state.categoryId,
                price = syntax.state.price.trim().removePrefix("¥"),
                is_particlable = syntax.state.isParticlable,
                specs = buildSpecsJson(syntax.state.specRows),
                options = buildOptionsJson(syntax.state.dishOptions),
                status = syntax.state.status,
                sort = syntax.state.food?.sort ?: 0
            )

            // The id falls back to 0 when no Food is loaded. Create mode calls createFood and edit
            // mode calls saveFood.
            val call = if (syntax.state.isCreateMode) FoodRepo.createFood(savedFood) else FoodRepo.saveFood(savedFood)
            call.catch { throwable ->
                syntax.handleSaveFoodError(throwable)
            }.collect(SaveFoodCollector(syntax, savedFood, image))
        }
    }
