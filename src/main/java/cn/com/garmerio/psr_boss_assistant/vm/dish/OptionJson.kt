/*
 * Serialized shape of one option item, mapping name_zh and name_ug to its properties.
 */
package cn.com.garmerio.psr_boss_assistant.vm.dish

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class OptionJson(
    @SerialName("name_zh") val nameZh: String,
    @SerialName("name_ug") val nameUg: String,
)
