/*
 * Models a serialized spec with two names and a price.
 */
package cn.com.garmerio.psr_boss_assistant.vm.dish

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any key is absent.
 */
@Serializable
internal data class SpecJson(
    @SerialName("name_zh") val nameZh: String,
    @SerialName("name_ug") val nameUg: String,
    val price: Double
)
