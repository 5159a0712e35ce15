/*
 * Wraps the bill service's today-trading call in a cold Flow that makes the call each time it is
 * collected and emits one Result. Code 0 means success; any other code becomes a failure.
 */
package cn.com.garmerio.psr_boss_assistant.network.repo

import cn.com.garmerio.psr_boss_assistant.data.TodayTrading
import cn.com.garmerio.psr_boss_assistant.network.RetrofitManager
import cn.com.garmerio.psr_boss_assistant.network.api.BillApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object BillRepo {
    private val mService = RetrofitManager.getService(BillApi::class.java)

    fun getTodayTrading(): Flow<Result<TodayTrading>> = flow {
        val result = mService.getTodayTrading()
        if (result.code == 0) {
            // A missing data or today_trading field still counts as success and yields a default
            // TodayTrading().
            emit(Result.success(result.data?.today_trading ?: TodayTrading()))
        } else {
            // For example, code 401 gives an exception with the server's msg, whose cause's
            // message is "401".
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }
}
