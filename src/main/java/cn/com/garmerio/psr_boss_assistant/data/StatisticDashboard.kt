/*
 * Display helpers for ranking items: a language-picked name and a two-decimal amount.
 */
package cn.com.garmerio.psr_boss_assistant.data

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
