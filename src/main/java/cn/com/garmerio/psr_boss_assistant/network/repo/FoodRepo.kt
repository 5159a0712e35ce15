/*
 * Wraps the food and category endpoints in cold Flows, each of which makes one service call when
 * collected and emits a single Result. A response code of 0 means success. Any other code becomes
 * a failure whose message is the server's msg and whose cause holds the code as text. The write
 * calls serialize the domain object to a UTF-8 JSON body first. Exceptions thrown by the service
 * call itself are not wrapped and reach the collector.
 */
package cn.com.garmerio.psr_boss_assistant.network.repo

import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.data.toCreateRequest
import cn.com.garmerio.psr_boss_assistant.data.toSaveRequest
import cn.com.garmerio.psr_boss_assistant.network.RetrofitManager
import cn.com.garmerio.psr_boss_assistant.network.api.FoodApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object FoodRepo {
    /**
     * Created once, when the object is first used, and shared by every call below.
     */
    private val mService = RetrofitManager.getService(FoodApi::class.java)

    fun getCategoriesWithFoods(): Flow<Result<List<FoodCategory>>> = flow<Result<List<FoodCategory>>> {
        val result = mService.getCategoriesWithFoods()
        if (result.code == 0) {
            // Null data is turned into an empty list, so a success always carries a list.
            emit(Result.success(result.data ?: emptyList()))
        } else {
            // For example, code 5 with msg "x" gives Exception("x") with cause Exception("5"), so
            // callers read the code from the cause's message.
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun createFoodCategory(category: FoodCategory): Flow<Result<Unit>> = flow<Result<Unit>> {
        // Creation uses toCreateRequest, while saveFoodCategory sends toSaveRequest for an
        // existing category.
        val body = Json.encodeToString(category.toCreateRequest())
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = mService.createFoodCategory(body)
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun setFoodStatus(food: Food, status: Int): Flow<Result<Unit>> = flow<Result<Unit>> {
        // The whole copied Food is sent through saveFood, so every other field of the given food
        // is written back too, and saveFood's single result is passed on unchanged.
        saveFood(food.copy(status = status)).collect { emit(it) }
    }

    fun uploadFoodImage(fileName: String, body: RequestBody): Flow<Result<String>> = flow<Result<String>> {
        // The file is sent as a multipart part under the form field "img".
        val part = MultipartBody.Part.createFormData("img", fileName, body)
        val result = mService.uploadFoodImage(part)
        if (result.code == 0) {
            val url = result.data?.url.orEmpty()
            // A success code with a missing or blank URL is still reported as a failure, so a
            // successful Result always holds a non-blank URL.
            if (url.isNotBlank()) {
                emit(Result.success(url))
            } else {
                emit(Result.failure(Exception("empty upload url")))
            }
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun createFood(food: Food): Flow<Result<Unit>> = flow<Result<Unit>> {
        // Uses the same toSaveRequest body as saveFood but calls the create endpoint, which takes
        // no id.
        val body = Json.encodeToString(food.toSaveRequest())
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = mService.createFood(body)
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun saveFood(food: Food): Flow<Result<Unit>> = flow<Result<Unit>> {
        val body = Json.encodeToString(food.toSaveRequest())
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        // The id goes as a separate argument to pick the target, while the body carries the
        // fields.
        val result = mService.saveFood(food.id, body)
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun saveFoodCategory(category: FoodCategory): Flow<Result<Unit>> = flow<Result<Unit>> {
        val body = Json.encodeToString(category.toSaveRequest())
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = mService.saveFoodCategory(category.id, body)
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun deleteFood(foodId: Long): Flow<Result<Unit>> = flow<Result<Unit>> {
        val result = mService.deleteFood(foodId)
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun deleteFoodCategory(categoryId: Long): Flow<Result<Unit>> = flow<Result<Unit>> {
        val result = mService.deleteFoodCategory(categoryId)
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }
}
