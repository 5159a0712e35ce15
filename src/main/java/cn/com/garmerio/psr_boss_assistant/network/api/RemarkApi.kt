/*
 * Declares matching call sets for food remarks and order remarks: list, create, save, delete and
 * sort. The two sets differ only in their path prefix. Writes take a caller-built RequestBody and
 * return just the ObjectResult wrapper.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.data.RemarkListData
import cn.com.garmerio.psr_boss_assistant.network.data.EmptyData
import cn.com.garmerio.psr_boss_assistant.network.data.ObjectResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * 口味备注 + 订单备注 API。
 * 列表固定拉取 ?lastID=0&limit=999&sort=sort。
 */
interface RemarkApi {
    /**
     * The query string is fixed, so every fetch starts at lastID 0 and asks for at most 999 rows
     * ordered by sort. Rows beyond 999 are never requested.
     */
    @GET("merchant-food-description/list?lastID=0&limit=999&sort=sort")
    suspend fun getFoodRemarks(): ObjectResult<RemarkListData>

    @POST("merchant-food-description")
    suspend fun createFoodRemark(@Body body: RequestBody): ObjectResult<EmptyData>

    /**
     * Ids are Int here, while printer and template calls use Long. The id goes in the path and the
     * body carries the edited fields.
     */
    @PUT("merchant-food-description/{id}")
    suspend fun saveFoodRemark(@Path("id") id: Int, @Body body: RequestBody): ObjectResult<EmptyData>

    @DELETE("merchant-food-description/{id}")
    suspend fun deleteFoodRemark(@Path("id") id: Int): ObjectResult<EmptyData>

    /**
     * Reordering is its own POST with a caller-built body, separate from saving a single remark.
     */
    @POST("merchant-food-description/sort")
    suspend fun sortFoodRemarks(@Body body: RequestBody): ObjectResult<EmptyData>

    /**
     * Same fixed query as getFoodRemarks, and both remark kinds parse into RemarkListData.
     */
    @GET("merchant-order-description/list?lastID=0&limit=999&sort=sort")
    suspend fun getOrderRemarks(): ObjectResult<RemarkListData>

    @POST("merchant-order-description")
    suspend fun createOrderRemark(@Body body: RequestBody): ObjectResult<EmptyData>

    @PUT("merchant-order-description/{id}")
    suspend fun saveOrderRemark(@Path("id") id: Int, @Body body: RequestBody): ObjectResult<EmptyData>

    @DELETE("merchant-order-description/{id}")
    suspend fun deleteOrderRemark(@Path("id") id: Int): ObjectResult<EmptyData>

    @POST("merchant-order-description/sort")
    suspend fun sortOrderRemarks(@Body body: RequestBody): ObjectResult<EmptyData>
}
