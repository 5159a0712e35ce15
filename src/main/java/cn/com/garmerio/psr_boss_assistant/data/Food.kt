package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 菜品
 */
@Serializable
data class Food(
    val id: Long = 0,
    val name_zh: String = "",
    val name_ug: String = "",
    val image: String = "",
    val category_id: Long = 0,
    val price: String = "0",
    val original_price: String = "0",
    val food_type: Int = 1,
    val is_particlable: Int = 0,
    val specs: JsonElement? = null,
    val options: JsonElement? = null,
    val status: Int = 1,
    val sort: Int = 0,
    val combo_items: List<ComboItemDetail> = emptyList()
)
