/*
 * Models a serialized option group holding a pick limit and its items.
 */
package cn.com.garmerio.psr_boss_assistant.vm.dish

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode as 0 and no items.
 */
@Serializable
internal data class OptionsWrapperJson(
    @SerialName("max_pick") val maxPick: Int = 0,
    val items: List<OptionJson> = emptyList()
)
