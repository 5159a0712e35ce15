/*
 * Serializable amount totals kept as strings, overall and per payment method, each defaulting to
 * "0.00".
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class StatisticAmountSummary(
    val total_price: String = "0.00",
    val in_cash: String = "0.00",
    val in_wechat: String = "0.00",
    val in_alipay: String = "0.00",
)
