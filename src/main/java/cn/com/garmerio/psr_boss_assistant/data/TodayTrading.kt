/*
 * Carries a day's trading totals as text, split by payment channel; kotlinx.serialization fills
 * any missing field with "0.00" when decoding.
 */
package cn.com.garmerio.psr_boss_assistant.data

@kotlinx.serialization.Serializable
data class TodayTrading(
    val total_price: String = "0.00",
    val in_cash: String = "0.00",
    val in_wechat: String = "0.00",
    val in_alipay: String = "0.00",
    val in_member_balance: String = "0.00",
    val in_customer_gift: String = "0.00",
)
