/*
 * Serializable payload holding food ids under the JSON key food_ids, empty when absent.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PrinterFoodIdsData(
    @SerialName("food_ids") val foodIds: List<Long> = emptyList()
)
