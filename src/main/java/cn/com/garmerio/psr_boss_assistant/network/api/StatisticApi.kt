package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.data.DailySummary
import cn.com.garmerio.psr_boss_assistant.data.StatisticDashboard
import cn.com.garmerio.psr_boss_assistant.data.StatisticRankingResponse
import cn.com.garmerio.psr_boss_assistant.network.data.ObjectResult
import retrofit2.http.GET
import retrofit2.http.Query

/** 营收统计 API。 */
interface StatisticApi {
    /** data = 经营总览看板 */
    @GET("statistic/dashboard")
    suspend fun getDashboard(
        @Query("mode") mode: String,
        @Query("start") start: String,
        @Query("end") end: String,
        @Query("sort") sort: String,
    ): ObjectResult<StatisticDashboard>

    /** data = 每日汇总列表 */
    @GET("statistic/daily_summary")
    suspend fun getDailySummary(
        @Query("mode") mode: String,
        @Query("start") start: String,
        @Query("end") end: String,
    ): ObjectResult<List<DailySummary>>

    /** data = 排行 */
    @GET("statistic/ranking")
    suspend fun getRanking(
        @Query("type") type: String,
        @Query("scope") scope: String,
        @Query("sort") sort: String,
        @Query("date") date: String,
    ): ObjectResult<StatisticRankingResponse>
}
