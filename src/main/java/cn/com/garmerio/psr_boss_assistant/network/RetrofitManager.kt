/*
 * Builds one shared OkHttp client and one Retrofit instance the first time the object is used,
 * then creates API implementations from that Retrofit. Every request first passes a logger that
 * records full bodies, then a header interceptor. When staff info is stored locally, the header
 * interceptor adds staff, merchant and token headers. On a 401 reply it clears local login state
 * and relaunches the app.
 */
package cn.com.garmerio.psr_boss_assistant.network

import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import com.blankj.utilcode.util.AppUtils
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object RetrofitManager {
    private lateinit var client: OkHttpClient
    private lateinit var retrofit: Retrofit
    // Unknown keys in a reply are skipped, so the data classes need only the fields they read.
    private val json = Json { ignoreUnknownKeys = true }

    init {
        // Interceptors run in the order they are added, so the logger records each request before
        // the token headers are attached.
        client = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .addInterceptor(provideLoggingInterceptor())
            .addInterceptor(TokenInterceptor())
            .build()
        //通过建造者模式创建 Retrofit 对象
        retrofit = Retrofit.Builder()
            .baseUrl(LocalSettingUtils.getBaseUrl("https://api.example/api/v1/"))
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }

    /**
     * 定制属于自己的 HttpLoggingInterceptor,共有四种日志级别,NONE,BASIC,HEADER,BODY
     */
    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            // BODY logs the headers and full bodies of every request and response.
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    /**
     * 外部调用，返回接口实例对象
     */
    fun <T> getService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }


    private class TokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            // Without stored staff info, the request passes through unchanged and a 401 reply is
            // not handled here.
            if (LocalSettingUtils.hasStaffInfo()) {
                val requestBuilder = request.newBuilder()
                    .method(request.method, request.body)
                    .url(request.url)
                with(LocalSettingUtils.staffInfo) {
                    val id = this.id
                    val merchant_id = this.merchant_id
                    // Headers are added only when both ids are present and merchant_id is
                    // positive. A merchant_id of 0 sends none of them, not even Authorization.
                    if (id != null && merchant_id != null && merchant_id > 0L) {
                        requestBuilder.addHeader("Staff-Id", id.toString())
                        requestBuilder.addHeader("Merchant-Id", merchant_id.toString())

                        // A null or blank token is dropped, so Authorization is left out while the
                        // Staff-Id and Merchant-Id headers remain.
                        val token = this.token.takeIf { t -> !t.isNullOrBlank() }
                        if (token != null) {
                            requestBuilder.addHeader("Authorization", token)
                        }
                    }
                }
                request = requestBuilder.build()
                val response = chain.proceed(request)
                // A 401 clears all local login data and restarts the app, but the response is
                // still returned to the caller.
                when (response.code) {
                    401 -> {
                        LocalSettingUtils.logoutAll()
                        AppUtils.relaunchApp(true)
                    }
                }
                return response
            } else {
                return chain.proceed(request)
            }
        }
    }
}
