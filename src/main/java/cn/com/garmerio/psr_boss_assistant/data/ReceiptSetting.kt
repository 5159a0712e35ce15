/*
 * Holds one merchant's receipt settings: size values for the bar, kitchen and table receipt
 * sections, plus two bar tail text lines, each with _ug and _zh variants.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class ReceiptSetting(
    var merchant_id: Long,
    var bar_top_info_size: Int,
    var bar_order_info_size: Int,
    var bar_tail_size: Int,
    var bar_tail_1_ug: String,
    var bar_tail_1_zh: String,
    var bar_tail_2_ug: String,
    var bar_tail_2_zh: String,
    var kitchen_top_info_size: Int,
    var kitchen_order_info_size: Int,
    var table_top_info_size: Int,
    var table_order_info_size: Int
)
