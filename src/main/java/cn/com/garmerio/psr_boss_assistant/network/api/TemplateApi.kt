/*
 * Declares two parallel call sets, one for flavor templates and one for spec templates, each with
 * list, create, save and delete. Both lists are POSTs with no parameters and no body. Writes take
 * a caller-built RequestBody, use Long ids, and return only the ObjectResult wrapper.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplateListData
import cn.com.garmerio.psr_boss_assistant.data.SpecTemplateListData
import cn.com.garmerio.psr_boss_assistant.network.data.EmptyData
import cn.com.garmerio.psr_boss_assistant.network.data.ObjectResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * 口味示例 + 规格示例模板 API。
 * 列表是不带 body 的 POST …/list。
 */
interface TemplateApi {
    /* 口味示例模板 */
    @POST("merchant-flavor-template/list")
    suspend fun getFlavorTemplates(): ObjectResult<FlavorTemplateListData>

    /**
     * Create posts to the collection path without an id. Saving later uses PUT with the id
     * appended.
     */
    @POST("merchant-flavor-template")
    suspend fun createFlavorTemplate(@Body body: RequestBody): ObjectResult<EmptyData>

    @PUT("merchant-flavor-template/{id}")
    suspend fun saveFlavorTemplate(@Path("id") id: Long, @Body body: RequestBody): ObjectResult<EmptyData>

    /**
     * Sends only the id. The spec calls below repeat these four under merchant-spec-template.
     */
    @DELETE("merchant-flavor-template/{id}")
    suspend fun deleteFlavorTemplate(@Path("id") id: Long): ObjectResult<EmptyData>

    /* 规格示例模板 */
    @POST("merchant-spec-template/list")
    suspend fun getSpecTemplates(): ObjectResult<SpecTemplateListData>

    /**
     * Like createFlavorTemplate, the reply holds no new id, only the wrapper.
     */
    @POST("merchant-spec-template")
    suspend fun createSpecTemplate(@Body body: RequestBody): ObjectResult<EmptyData>

    @PUT("merchant-spec-template/{id}")
    suspend fun saveSpecTemplate(@Path("id") id: Long, @Body body: RequestBody): ObjectResult<EmptyData>

    @DELETE("merchant-spec-template/{id}")
    suspend fun deleteSpecTemplate(@Path("id") id: Long): ObjectResult<EmptyData>
}
