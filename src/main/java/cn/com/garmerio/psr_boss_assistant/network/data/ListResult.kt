package cn.com.garmerio.psr_boss_assistant.network.data

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable

/**
 * 通用列表响应
 */
@InternalSerializationApi
@Serializable
class ListResult<T>(
    /**
     * 状态码
     */
    var code: Int,
    /**
     * 描述
     */
    var msg: String,
    /**
     * 数据
     */
    var data: List<T>?
)
