/*
 * Declares calls that read and write merchant settings. Toggle-style changes PUT a partial
 * RequestBody to the setting's id. The business-day cut hour has its own GET and PUT pair with no
 * id.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.network.data.ObjectResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/** 商户设置 API。 */
interface SettingApi {

    /** 本商户的整体设置 */
    @GET("merchant-setting/by-merchant")
    suspend fun getMerchantSetting(): ObjectResult<MerchantSettingWrapper>

    /** 开关类保存：body 只含要改的字段 */
    @PUT("merchant-setting/{id}")
    suspend fun updateMerchantSetting(
        @Path("id") id: Long,
        @Body body: RequestBody,
    ): ObjectResult<EmptyData>

    /** 切日时刻 */
    @GET("merchant-setting/business-day-cut-hour")
    suspend fun getBusinessDayCutHour(): ObjectResult<CutHourReply>

    /**
     * This call takes a typed body instead of a RequestBody, so the configured converter
     * serializes it, e.g. {"cut_hour": 4}.
     */
    @PUT("merchant-setting/business-day-cut-hour")
    suspend fun updateBusinessDayCutHour(
        @Body body: SaveCutHourRequest,
    ): ObjectResult<EmptyData>
}
