/*
 * Declares staff calls: login, listing all staff of the merchant, create, update, delete and
 * password operations. Every write is a POST with a caller-built RequestBody. Login and create
 * return a Staff, and the listing returns a ListResult of Staff.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.data.Staff
import cn.com.garmerio.psr_boss_assistant.network.data.EmptyData
import cn.com.garmerio.psr_boss_assistant.network.data.ListResult
import cn.com.garmerio.psr_boss_assistant.network.data.ObjectResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** 员工 API。写操作走 RequestBody。 */
interface StaffApi {

    /** 登录 → 员工 */
    @POST("merchant-staff/login")
    suspend fun login(@Body body: RequestBody): ObjectResult<Staff>

    /** 本商户员工全量 */
    @GET("merchant-staff/list-by-merchant")
    suspend fun getStaffs(): ListResult<Staff>

    /** 返回新建员工 */
    @POST("merchant-staff/create")
    suspend fun createStaff(@Body body: RequestBody): ObjectResult<Staff>

    /**
     * No id appears in the path, so whatever identifies the staff member must travel in the body.
     * The same holds for delete and both password calls.
     */
    @POST("merchant-staff/update")
    suspend fun updateStaff(@Body body: RequestBody): ObjectResult<EmptyData>

    @POST("merchant-staff/delete")
    suspend fun deleteStaff(@Body body: RequestBody): ObjectResult<EmptyData>

    /**
     * Resetting a password returns only the wrapper, with no new password in the reply.
     */
    @POST("merchant-staff/reset-password")
    suspend fun resetPassword(@Body body: RequestBody): ObjectResult<EmptyData>

    /**
     * Like resetPassword, this returns only the wrapper, whereas checkPassword returns a
     * PasswordCheckData.
     */
    @POST("merchant-staff/change-password")
    suspend fun changePassword(@Body body: RequestBody): ObjectResult<EmptyData>

    /** 验证密码 */
    @POST("merchant-staff/check-password")
    suspend fun checkPassword(@Body body: RequestBody): ObjectResult<PasswordCheckData>
}
