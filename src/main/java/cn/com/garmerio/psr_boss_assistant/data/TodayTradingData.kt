/*
 * Wraps TodayTrading under the today_trading key; the value is null when that key is absent.
 */
package cn.com.garmerio.psr_boss_assistant.data

@kotlinx.serialization.Serializable
data class TodayTradingData(
    val today_trading: TodayTrading? = null
)
