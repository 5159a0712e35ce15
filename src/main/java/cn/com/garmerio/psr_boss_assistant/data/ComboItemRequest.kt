/*
 * Pairs a food item id with a quantity for serialization; neither has a default, so decoding
 * requires both keys.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ComboItemRequest(
    @SerialName("item_food_id") val item_food_id: Long,
    val quantity: String
)
