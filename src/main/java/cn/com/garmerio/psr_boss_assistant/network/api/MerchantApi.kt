/*
 * Suspending Retrofit endpoints for the merchant's profile and the app version check, both wrapped
 * in ObjectResult.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.data.AppVersion
import cn.com.garmerio.psr_boss_assistant.data.Merchant
import cn.com.garmerio.psr_boss_assistant.network.data.ObjectResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface MerchantApi {
    @GET("merchant/by-merchant-id")
    suspend fun getMerchantInfo() : ObjectResult<Merchant.MerchantInfo>

    /**
     * The request body is sent exactly as the caller built it, and the server replies with
     * AppVersion.
     */
    @POST("appVersion/update-info")
    suspend fun checkAppVersion(@Body body : RequestBody) : ObjectResult<AppVersion>
}
