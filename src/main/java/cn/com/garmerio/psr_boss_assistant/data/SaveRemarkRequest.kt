package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/** 保存备注请求 */
@Serializable
data class SaveRemarkRequest(
    val name_zh: String,
    val name_ug: String,
    val sort: Int = 0
)
