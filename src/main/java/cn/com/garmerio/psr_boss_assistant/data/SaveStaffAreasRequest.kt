/*
 * Serializable request body whose single snake_case field holds the area ids to save.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable

@InternalSerializationApi
@Serializable
data class SaveStaffAreasRequest(
    val area_ids: List<Long>
)
