/*
 * Holds a decoded list of merchant spec templates together with a total count.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON keys decode to an empty list and a zero total.
 */
@Serializable
data class SpecTemplateListData(
    @SerialName("merchant_spec_templates")
    val specTemplates: List<SpecTemplate> = emptyList(),
    val total: Int = 0
)
