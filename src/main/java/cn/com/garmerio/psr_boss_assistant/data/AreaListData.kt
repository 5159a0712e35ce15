/*
 * Wraps a list of areas; a missing key decodes as an empty list.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class AreaListData(
    val merchant_areas: List<Area> = emptyList()
)
