package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 保存规格模板请求 */
@Serializable
data class SaveSpecTemplateRequest(
    @SerialName("name_zh") val nameZh: String,
    @SerialName("name_ug") val nameUg: String,
    @SerialName("values_zh") val valuesZh: List<String>,
    @SerialName("values_ug") val valuesUg: List<String>
)
