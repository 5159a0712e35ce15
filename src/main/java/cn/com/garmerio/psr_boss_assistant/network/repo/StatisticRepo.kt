/*
 * Wraps the statistic endpoints as cold flows that each emit one Result. The service call runs
 * only when a flow is collected, so every collection sends a fresh request. Exceptions thrown by
 * the call itself are not caught here and reach the collector.
 */
package cn.com.garmerio.psr_boss_assistant.network.repo

import cn.com.garmerio.psr_boss_assistant.data.DailySummary
import cn.com.garmerio.psr_boss_assistant.data.StatisticDashboard
import cn.com.garmerio.psr_boss_assistant.data.StatisticRankingResponse
import cn.com.garmerio.psr_boss_assistant.network.RetrofitManager
import cn.com.garmerio.psr_boss_assistant.network.api.StatisticApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * # StatisticRepo
 *
 * Three thin Flow emits over [StatisticApi]. A non-zero response code is
 * emitted as a failure whose cause carries the code.
 */
object StatisticRepo {

    /**
     * Created once, on first access to the object, and shared by all three flows.
     */
    private val mService = RetrofitManager.getService(StatisticApi::class.java)

    fun getDashboard(
        mode: String, start: String, end: String, sort: String
    ): Flow<Result<StatisticDashboard>> = flow {
        val r = mService.getDashboard(mode, start, end, sort)
        // Code 0 is the only success. Null data becomes a default dashboard, so collectors never
        // receive null.
        if (r.code == 0) emit(Result.success(r.data ?: StatisticDashboard()))
        else emit(Result.failure(Exception(r.msg, Exception(r.code.toString()))))
    }

    fun getRanking(
        type: String, scope: String, sort: String, date: String
    ): Flow<Result<StatisticRankingResponse>> = flow {
        val r = mService.getRanking(type, scope, sort, date)
        // The fallback keeps the requested type and sort, so the caller still sees which ranking
        // it asked for.
        if (r.code == 0) emit(Result.success(r.data ?: StatisticRankingResponse(type = type, sort = sort)))
        else emit(Result.failure(Exception(r.msg, Exception(r.code.toString()))))
    }

    fun getDailySummary(
        mode: String, start: String, end: String
    ): Flow<Result<List<DailySummary>>> = flow {
        val r = mService.getDailySummary(mode, start, end)
        // Null data becomes an empty list, so missing data and a range with no days look the same.
        if (r.code == 0) emit(Result.success(r.data ?: emptyList()))
        else emit(Result.failure(Exception(r.msg, Exception(r.code.toString()))))
    }
}
