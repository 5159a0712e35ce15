/*
 * Describes one order in a statistics result, decoded by kotlinx.serialization; every property has
 * a default, so absent keys still decode.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/**
 * Amounts are kept as decimal strings such as "0.00", so callers must parse them before doing
 * arithmetic.
 */
@Serializable
data class StatisticOrderItem(
    val order_id: Long      = 0L,
    val order_no: String    = "",
    val total_price: String = "0.00",
    val in_cash: String     = "0.00",
    val in_wechat: String   = "0.00",
    val in_alipay: String   = "0.00",
    val paid_at: String     = ""
)
