package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * 将 `Food` 转换为保存请求。
 * combo_items 映射为 ComboItemRequest，specs / options 为空时使用 JsonNull，其余字段直接复制。
 */
fun Food.toSaveRequest(
    specs: JsonElement = this.specs ?: JsonNull,
    options: JsonElement = this.options ?: JsonNull
): SaveFoodRequest = SaveFoodRequest(
    id = id,
    category_id = category_id,
    name_zh = name_zh,
    name_ug = name_ug,
    image = image,
    price = price,
    food_type = food_type,
    is_particlable = is_particlable,
    specs = specs,
    options = options,
    status = status,
    sort = sort,
    combo_items = combo_items.map { ComboItemRequest(it.item_food_id, it.quantity) }
)
