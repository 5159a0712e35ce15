package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/**
 * 菜品分类
 */
@Serializable
data class FoodCategory(
    val id: Long = 0,
    val name_zh: String = "",
    val name_ug: String = "",
    val sort: Int = 0,
    val foods: List<Food> = emptyList()
)
