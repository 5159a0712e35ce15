/*
 * Serializable record of one staff member; every field is nullable and mutable, and defaults to
 * null.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding accepts input that leaves out any key.
 */
@Serializable
data class Staff(
    var id: Long? = null,
    var merchant_id: Long? = null,
    var name_zh: String? = null,
    var name_ug: String? = null,
    var phone: String? = null,
    var token: String? = null,
    var avatar: String? = null,
    var can_return_food: Int? = null,
    var can_gift_food: Int? = null,
)
