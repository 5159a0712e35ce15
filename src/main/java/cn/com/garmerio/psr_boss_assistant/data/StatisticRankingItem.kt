/*
 * Holds one serializable ranking entry: an id, name_zh and name_ug, and amount, quantity and
 * weight records.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any field is absent.
 */
@Serializable
data class StatisticRankingItem(
    val id: Long = 0,
    val name_zh: String = "",
    val name_ug: String = "",
    val amount_record: Double = 0.0,
    val quantity_record: Int = 0,
    val weight_record: Double = 0.0
)
