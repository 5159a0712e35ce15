/*
 * Describes a merchant's flavor template, with zh and ug forms of its name and value list, read
 * from snake_case JSON keys.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode to zero, empty text or empty lists.
 */
@Serializable
data class FlavorTemplate(
    val id: Long = 0,
    @SerialName("merchant_id") val merchantId: Long = 0,
    @SerialName("name_zh") val nameZh: String = "",
    @SerialName("name_ug") val nameUg: String = "",
    @SerialName("values_zh") val valuesZh: List<String> = emptyList(),
    @SerialName("values_ug") val valuesUg: List<String> = emptyList(),
)
