/*
 * Holds one merchant record as a serializable data class, with paired _zh and _ug text fields,
 * plus a wrapper for payloads that nest it under a merchant key.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when a key is absent, and an empty source
 * yields blank strings and a status of 0.
 */
@Serializable
data class Merchant(
    val name_zh: String = "",
    val name_ug: String = "",
    val phone: String = "",
    val logo: String = "",
    val start_time: String = "",
    val end_time: String = "",
    val week_days: String = "",
    val address_zh: String = "",
    val address_ug: String = "",
    val status: Int = 0,
    val expire_at: String = "",
    val agent_name_zh: String = "",
    val agent_name_ug: String = "",
    val agent_phone: String = ""
) {
    /**
     * When the merchant key is missing, decoding falls back to an all-default Merchant rather than
     * failing.
     */
    @Serializable
    data class MerchantInfo(
        val merchant: Merchant = Merchant()
    )
}
