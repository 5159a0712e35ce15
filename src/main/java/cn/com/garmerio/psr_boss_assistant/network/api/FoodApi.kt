/*
 * Declares the Retrofit suspend endpoints for the food menu: one read of all categories with their
 * foods, create, update and delete calls for categories and for foods, and a multipart image
 * upload. Create and update take a prebuilt RequestBody, so callers must encode the payload
 * themselves. Update and delete put the numeric id into the URL path. Every mutation declares
 * EmptyData as its ObjectResult payload.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.network.data.EmptyData
import cn.com.garmerio.psr_boss_assistant.network.data.ListResult
import cn.com.garmerio.psr_boss_assistant.network.data.ObjectResult
import cn.com.garmerio.psr_boss_assistant.network.data.UploadImageData
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface FoodApi {
    /**
     * 获取指定品牌店下的所有菜品分类及菜品
     */
    @GET("merchant-food-category/list-with-foods")
    suspend fun getCategoriesWithFoods() : ListResult<FoodCategory>

    /**
     * create food category.
     */
    @POST("merchant-food-category")
    suspend fun createFoodCategory(@Body body : RequestBody) : ObjectResult<EmptyData>

    /**
     * save food category.
     */
    @PUT("merchant-food-category/{id}")
    suspend fun saveFoodCategory(@Path("id") id : Long, @Body body : RequestBody) : ObjectResult<EmptyData>

    /**
     * delete food category.
     */
    @DELETE("merchant-food-category/{id}")
    suspend fun deleteFoodCategory(@Path("id") id : Long) : ObjectResult<EmptyData>

    /**
     * create food.
     */
    @POST("merchant-food")
    suspend fun createFood(@Body body : RequestBody) : ObjectResult<EmptyData>

    /**
     * save food.
     */
    @PUT("merchant-food/{id}")
    suspend fun saveFood(@Path("id") id : Long, @Body body : RequestBody) : ObjectResult<EmptyData>

    /**
     * delete food.
     */
    @DELETE("merchant-food/{id}")
    suspend fun deleteFood(@Path("id") id : Long) : ObjectResult<EmptyData>

    /**
     * Sends a single part that the caller builds, including its form field name and file name. The
     * uploaded image's details come back as UploadImageData.
     */
    @Multipart
    @POST("upload-food-image")
    suspend fun uploadFoodImage(@Part image: MultipartBody.Part) : ObjectResult<UploadImageData>
}
