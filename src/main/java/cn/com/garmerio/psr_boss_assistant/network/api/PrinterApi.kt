/*
 * Declares the Retrofit suspend calls that manage printers and the foods bound to each printer.
 * Reads return typed data inside ObjectResult. Writes take a RequestBody that the caller builds,
 * so the caller also sets the JSON shape and media type.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.data.PrinterDetailData
import cn.com.garmerio.psr_boss_assistant.data.PrinterFoodIdsData
import cn.com.garmerio.psr_boss_assistant.data.PrinterIdData
import cn.com.garmerio.psr_boss_assistant.data.PrinterListData
import cn.com.garmerio.psr_boss_assistant.network.data.EmptyData
import cn.com.garmerio.psr_boss_assistant.network.data.ObjectResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 打印机管理 + 菜品-打印机映射 API。
 * 写操作用 RequestBody 承载。
 */
interface PrinterApi {
    /** 分页列表 */
    @POST("merchant-printer/list")
    suspend fun listPrinters(@Body body: RequestBody): ObjectResult<PrinterListData>

    /**
     * Retrofit puts the id into the path, so id 7 requests merchant-printer/7, resolved against
     * the configured base URL.
     */
    @GET("merchant-printer/{id}")
    suspend fun getPrinter(@Path("id") id: Long): ObjectResult<PrinterDetailData>

    /**
     * The trailing slash is kept, so create posts to merchant-printer/. The reply's PrinterIdData
     * carries the new printer's id.
     */
    @POST("merchant-printer/")
    suspend fun createPrinter(@Body body: RequestBody): ObjectResult<PrinterIdData>

    @PUT("merchant-printer/{id}")
    suspend fun updatePrinter(@Path("id") id: Long, @Body body: RequestBody): ObjectResult<EmptyData>

    /** forceUnbind 为 null 时不带 force_unbind 参数 */
    @DELETE("merchant-printer/{id}")
    suspend fun deletePrinter(
        @Path("id") id: Long,
        @Query("force_unbind") forceUnbind: Boolean? = null,
    ): ObjectResult<EmptyData>

    /** { id: count }：每台打印机已绑定菜品数 */
    @GET("merchant-printer/food-counts")
    suspend fun foodCounts(): ObjectResult<Map<String, Int>>

    // ---- 菜品-打印机映射 ----

    @GET("merchant-printer-food/by-printer/{id}")
    suspend fun getBindings(@Path("id") id: Long): ObjectResult<PrinterFoodIdsData>

    /**
     * Saves many bindings in one request. getBindings reads them back one printer at a time, and
     * foodCounts keys its totals by id as a string.
     */
    @POST("merchant-printer-food/batch")
    suspend fun saveBindings(@Body body: RequestBody): ObjectResult<EmptyData>
}
