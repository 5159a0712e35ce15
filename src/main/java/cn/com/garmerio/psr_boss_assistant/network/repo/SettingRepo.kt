/*
 * Wraps the settings API calls in cold flows that each send one request when collected and emit a
 * single Result. A reply with code 0 becomes a success carrying the unwrapped data or Unit. Any
 * other code becomes a failure whose message is the server's msg and whose cause holds the code as
 * text. All four functions share one service instance and can be called in any order.
 */
package cn.com.garmerio.psr_boss_assistant.network.repo

import cn.com.garmerio.psr_boss_assistant.data.MerchantSetting
import cn.com.garmerio.psr_boss_assistant.network.RetrofitManager
import cn.com.garmerio.psr_boss_assistant.network.api.SaveCutHourRequest
import cn.com.garmerio.psr_boss_assistant.network.api.SettingApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

object SettingRepo {

    /**
     * Created once, when the object is first used, and reused by every request.
     */
    private val mService = RetrofitManager.getService(SettingApi::class.java)

    fun getMerchantSetting(): Flow<Result<MerchantSetting>> = flow {
        val result = mService.getMerchantSetting()
        if (result.code == 0) {
            // When code is 0, data must be a non-null MerchantSettingWrapper, or the !! throws to
            // the collector.
            val wrapper = result.data!!
            emit(Result.success(wrapper.merchant_setting))
        } else {
            // For code 401 with msg "denied", the failure's message is "denied" and its cause's
            // message is "401".
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    /**
     * Errors thrown here, from JSON encoding or the call itself, are printed and emitted as a
     * failure rather than thrown to the collector.
     */
    fun updateMerchantSetting(id: Long, setting: MerchantSetting): Flow<Result<Unit>> = flow {
        try {
            // The setting goes out as a UTF-8 JSON body.
            val requestBody = Json.encodeToString(setting).toRequestBody("application/json;charset=utf-8".toMediaType())
            val result = mService.updateMerchantSetting(id, requestBody)
            if (result.code == 0) {
                emit(Result.success(Unit))
            } else {
                emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emit(Result.failure(e))
        }
    }

    fun getBusinessDayCutHour(): Flow<Result<Int>> = flow {
        val result = mService.getBusinessDayCutHour()
        if (result.code == 0) {
            val data = result.data
            val cutHour = data?.cut_hour ?: 0
            emit(Result.success(cutHour))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun updateBusinessDayCutHour(cutHour: Int): Flow<Result<Unit>> = flow {
        val request = SaveCutHourRequest(cutHour)
        val result = mService.updateBusinessDayCutHour(request)
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }
}
