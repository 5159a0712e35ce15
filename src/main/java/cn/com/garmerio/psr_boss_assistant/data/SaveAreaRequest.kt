/*
 * Defines a serializable request body built from an Area.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveAreaRequest(
    val name_zh: String,
    val name_ug: String,
    val sort: Int = 0
)

/**
 * Null names become empty strings, and sort is always 0.
 */
fun Area.toSaveRequest(): SaveAreaRequest = SaveAreaRequest(
    name_zh = name_zh ?: "",
    name_ug = name_ug ?: "",
    sort = 0
)
