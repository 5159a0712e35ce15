/*
 * Serializable reply holding cut_hour, which defaults to 0 when the field is absent.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import kotlinx.serialization.Serializable

@Serializable
data class CutHourReply(val cut_hour: Int = 0)
