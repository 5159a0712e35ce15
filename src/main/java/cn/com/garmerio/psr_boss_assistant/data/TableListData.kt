/*
 * Serializable merchant table list; a missing key decodes as an empty list.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class TableListData(
    val merchant_tables: List<MerchantTable> = emptyList(),
)
