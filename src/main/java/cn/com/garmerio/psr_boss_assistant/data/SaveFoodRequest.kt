package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * 商品保存请求。
 *
 * `combo_items` 只携带子商品 id 与数量。
 */
@Serializable
data class SaveFoodRequest(
    val id: Long,
    val category_id: Long,
    val name_zh: String,
    val name_ug: String,
    val image: String,
    val price: String,
    val food_type: Int,
    val is_particlable: Int,
    val specs: JsonElement = JsonNull,
    val options: JsonElement = JsonNull,
    val status: Int,
    val sort: Int,
    val combo_items: List<ComboItemRequest> = emptyList()
)
