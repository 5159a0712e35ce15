/*
 * Holds an ordered list of integer ids, serialized by kotlinx.serialization as one array field.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class SortTableRequest(
    val ids: List<Int>
)
