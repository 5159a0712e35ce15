/*
 * Holds one day's income and refund totals, split into WeChat, cash and Alipay, as amount strings
 * defaulting to "0.00".
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/**
 * Only constructor properties are serialized, under their snake_case names; the getters below have
 * no backing fields and are skipped.
 */
@Serializable
data class DailySummary(
    val date: String = "",
    val income: String = "0.00",
    val income_wechat: String = "0.00",
    val income_cash: String = "0.00",
    val income_alipay: String = "0.00",
    val refund: String = "0.00",
    val refund_wechat: String = "0.00",
    val refund_cash: String = "0.00",
    val refund_alipay: String = "0.00"
) {
    // Aliases for camelCase
    val incomeWechat get() = income_wechat
    /**
     * Each alias reads the matching field on every call.
     */
    val incomeCash get() = income_cash
    val incomeAlipay get() = income_alipay
    val refundWechat get() = refund_wechat
    val refundCash get() = refund_cash
    val refundAlipay get() = refund_alipay
}
