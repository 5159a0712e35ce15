/*
 * Serializable ranking payload whose defaults let missing keys decode as yesterday's food ranking
 * by amount, with no items.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class StatisticRankingResponse(
    val type: String = "yesterday",
    val scope: String = "food",
    val sort: String = "amount",
    val date: String = "",
    val ranking: List<StatisticRankingItem> = emptyList(),
)
