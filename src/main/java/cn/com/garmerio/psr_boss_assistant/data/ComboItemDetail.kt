/*
 * Holds one combo item as decoded from JSON; every field has a default, so absent keys yield zero,
 * empty text or a quantity of one, with amounts kept as strings.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ComboItemDetail(
    val id: Long = 0,
    @SerialName("item_food_id") val item_food_id: Long = 0,
    @SerialName("item_name_zh") val item_name_zh: String = "",
    @SerialName("item_name_ug") val item_name_ug: String = "",
    @SerialName("item_image") val item_image: String = "",
    val quantity: String = "1",
    @SerialName("item_price") val item_price: String = "0",
    val subtotal: String = "0"
)
