/*
 * Serializable request body holding a category's two names and its sort value.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateFoodCategoryRequest(
    val name_zh: String,
    val name_ug: String,
    val sort: Int,
)
