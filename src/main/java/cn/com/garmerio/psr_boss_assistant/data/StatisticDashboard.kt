/*
 * Holds dashboard totals, rankings and query results decoded by kotlinx.serialization; every field
 * has a default, so absent keys decode to "0.00", empty lists or the date/amount query settings.
 *
 * Display helpers follow for ranking items: a language-picked name and a two-decimal amount.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys as written, so renaming one changes the expected format;
 * amounts stay strings, unparsed.
 */
@Serializable
data class StatisticDashboard(
    val today_amount: String = "0.00",
    val yesterday_amount: String = "0.00",
    val this_month_amount: String = "0.00",
    val last_month_amount: String = "0.00",
    val yesterday_rank: List<StatisticRankingItem> = emptyList(),
    val last_month_rank: List<StatisticRankingItem> = emptyList(),
    val query_mode: String = "date",
    val query_start: String = "",
    val query_end: String = "",
    val query_sort: String = "amount",
    val query_summary: StatisticAmountSummary = StatisticAmountSummary(),
    val query_orders: List<StatisticOrderItem> = emptyList(),
    val query_ranking: List<StatisticRankingItem> = emptyList()
)

fun StatisticRankingItem.displayName(languageTag: String): String {
    // Only "ug" prefers name_ug; a blank preferred name falls back to the other one.
    return if (languageTag == "ug") {
        name_ug.ifBlank { name_zh }
    } else {
        name_zh.ifBlank { name_ug }
    }
}

fun StatisticRankingItem.amountText(): String {
    return "%.2f".format(amount_record)
}
