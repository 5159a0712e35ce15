/*
 * Declares the suspend Retrofit endpoints for merchant areas and for staff area assignments, each
 * returning an ObjectResult wrapper. Request bodies are passed in as prebuilt RequestBody objects,
 * so callers choose the encoding.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.data.AreaListData
import cn.com.garmerio.psr_boss_assistant.data.StaffAreaReply
import cn.com.garmerio.psr_boss_assistant.network.data.EmptyData
import cn.com.garmerio.psr_boss_assistant.network.data.ObjectResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface AreaApi {
    @POST("merchant-area")
    suspend fun createArea(@Body body: RequestBody): ObjectResult<EmptyData>

    @PUT("merchant-area/{id}")
    suspend fun updateArea(@Path("id") id: Int, @Body body: RequestBody): ObjectResult<EmptyData>

    @DELETE("merchant-area/{id}")
    suspend fun deleteArea(@Path("id") id: Int): ObjectResult<EmptyData>

    /**
     * The query values are fixed in the path, so callers cannot change lastID, limit or sort.
     */
    @GET("merchant-area/list?lastID=0&limit=99&sort=sort")
    suspend fun getAreas(): ObjectResult<AreaListData>

    @GET("staff-area/{staffId}")
    suspend fun getStaffAreas(@Path("staffId") staffId: Long): ObjectResult<StaffAreaReply>

    /**
     * Shares the staff-area path with getStaffAreas and differs only in the HTTP method and the
     * body.
     */
    @PUT("staff-area/{staffId}")
    suspend fun saveStaffAreas(@Path("staffId") staffId: Long, @Body body: RequestBody): ObjectResult<EmptyData>
}
