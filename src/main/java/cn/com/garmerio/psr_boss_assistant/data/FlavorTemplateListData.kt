/*
 * Carries FlavorTemplate records from the merchant_flavor_templates key, with a total count.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys yield an empty list and zero.
 */
@Serializable
data class FlavorTemplateListData(
    @SerialName("merchant_flavor_templates") val flavorTemplates: List<FlavorTemplate> = emptyList(),
    val total: Int = 0,
)
