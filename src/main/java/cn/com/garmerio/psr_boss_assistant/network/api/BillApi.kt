/*
 * Single suspend endpoint that fetches today's trading data wrapped in ObjectResult, resolved
 * against the shared base URL.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.data.TodayTradingData
import cn.com.garmerio.psr_boss_assistant.network.data.ObjectResult
import retrofit2.http.GET

interface BillApi {
    @GET("bill/today-trading")
    suspend fun getTodayTrading(): ObjectResult<TodayTradingData>
}
