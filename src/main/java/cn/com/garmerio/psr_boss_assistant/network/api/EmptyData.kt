/*
 * Serializable placeholder for empty payloads; its only field defaults to null.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import kotlinx.serialization.Serializable

@Serializable
data class EmptyData(val dummy : String? = null)
