package cn.com.garmerio.psr_boss_assistant.network.api

import kotlinx.serialization.Serializable

/** 保存切日时刻体。 */
@Serializable
data class SaveCutHourRequest(
    val cut_hour: Int,
)
