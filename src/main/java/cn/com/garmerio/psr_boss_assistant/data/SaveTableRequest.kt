/*
 * Serializable body for saving a table; sort is 0 when callers omit it.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveTableRequest(
    val area_id: Int,
    val name_zh: String,
    val name_ug: String,
    val sort: Int = 0
)
