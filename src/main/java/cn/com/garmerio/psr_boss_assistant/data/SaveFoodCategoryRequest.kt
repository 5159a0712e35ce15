/*
 * Serializable request payload; kotlinx.serialization uses each property name, underscores
 * included, as its field key.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveFoodCategoryRequest(
    val id: Long,
    val name_zh: String,
    val name_ug: String,
    val sort: Int
)
