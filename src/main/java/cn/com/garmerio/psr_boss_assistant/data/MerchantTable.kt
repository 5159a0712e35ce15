/*
 * Serializable merchant table record with nullable id and zh/ug names; status defaults to 2 and
 * area_id to 0.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class MerchantTable(
    val id: Int? = null,
    val name_zh: String? = null,
    val name_ug: String? = null,
    val status: Int = 2,
    val area_id: Int = 0
)
