/*
 * Exposes the merchant-info and app-version calls as cold Flows. Each Flow makes its service call
 * when collected and emits a single Result. A response code of 0 means success; any other code
 * becomes a failure that carries the server message, with the numeric code as the cause's message.
 * Exceptions thrown by the service call are not caught here, so they reach the collector.
 */
package cn.com.garmerio.psr_boss_assistant.network.repo

import cn.com.garmerio.psr_boss_assistant.data.AppVersion
import cn.com.garmerio.psr_boss_assistant.data.Merchant
import cn.com.garmerio.psr_boss_assistant.data.VersionRequest
import cn.com.garmerio.psr_boss_assistant.network.RetrofitManager
import cn.com.garmerio.psr_boss_assistant.network.api.MerchantApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * As a Kotlin object, the service instance below is created once, on first access to MerchantRepo.
 */
object MerchantRepo {
    // 创建商户服务接口实例，用于调用后台API
    private val mService = RetrofitManager.getService(MerchantApi::class.java)

    fun getMerchantInfo(): Flow<Result<Merchant.MerchantInfo>> = flow {
        val r = mService.getMerchantInfo()
        if (r.code == 0) {
            // If data is null under code 0, the !! throws NullPointerException out of the flow
            // instead of emitting a failure Result.
            emit(Result.success(r.data!!))
        } else {
            emit(Result.failure(Exception(r.msg, Exception(r.code.toString()))))
        }
    }

    /**
     * 检查应用版本
     * 
     * 该函数封装了版本检查的业务逻辑，处理请求构建、响应解析和异常管理
     * 
     * @param request 版本请求数据
     * @return 返回AppVersion类型的Flow，包含成功或失败的结果
     */
    fun checkAppVersion(request: VersionRequest): Flow<Result<AppVersion>> = flow {
        // 将请求数据转换为JSON格式
        val json = Json.encodeToString(VersionRequest.serializer(), request)
        
        // 使用JSON字符串构建RequestBody
        val body = json.toRequestBody("application/json;charset=utf-8".toMediaType())
        
        // 调用版本检查API并获取结果
        val result = mService.checkAppVersion(body)
        
        // 处理API返回结果
        if (result.code == 0) {
            // API调用成功，处理可能返回null的情况
            val appVersion = result.data
            // Code 0 without a payload is reported as a failure, not as a default AppVersion.
            if (appVersion != null) {
                emit(Result.success(appVersion))
            } else {
                emit(Result.failure(Exception("App version data is null")))
            }
        } else {
            // API调用失败，返回详细的错误信息
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }
}
