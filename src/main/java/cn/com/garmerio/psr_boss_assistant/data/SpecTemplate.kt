package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 商品规格模板（名称 + 选项值） */
@Serializable
data class SpecTemplate(
    val id: Long = 0,
    @SerialName("merchant_id")
    val merchantId: Long = 0,
    @SerialName("name_zh")
    val nameZh: String = "",
    @SerialName("name_ug")
    val nameUg: String = "",
    @SerialName("values_zh")
    val valuesZh: List<String> = emptyList(),
    @SerialName("values_ug")
    val valuesUg: List<String> = emptyList()
)
