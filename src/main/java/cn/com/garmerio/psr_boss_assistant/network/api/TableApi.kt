/*
 * Declares table calls that fetch all tables in one fixed request, create, update and delete one
 * table by Int id, and save a new order. Writes carry caller-built RequestBody payloads and return
 * only the wrapper.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.data.TableListData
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
 * 餐台 API：取全量；增/改/删；排序。
 */
interface TableApi {

    /** 餐台全量（lastID=0&limit=999&sort=sort） */
    @GET("merchant-table/list?lastID=0&limit=999&sort=sort")
    suspend fun getTables(): ObjectResult<TableListData>

    /** 新建 */
    @POST("merchant-table")
    suspend fun createTable(@Body body: RequestBody): ObjectResult<EmptyData>

    /** 更新 */
    @PUT("merchant-table/{id}")
    suspend fun updateTable(
        @Path("id") id: Int,
        @Body body: RequestBody,
    ): ObjectResult<EmptyData>

    /**
     * Sends only the id in the path, with no body or query. Unlike deletePrinter, it has no force
     * flag.
     */
    @DELETE("merchant-table/{id}")
    suspend fun deleteTable(@Path("id") id: Int): ObjectResult<EmptyData>

    /** 排序 */
    @POST("merchant-table/sort")
    suspend fun sortTables(@Body body: RequestBody): ObjectResult<EmptyData>
}
