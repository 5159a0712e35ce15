/*
 * Serializable payload wrapping a single printer id, which is zero when absent.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class PrinterIdData(
    val id: Long = 0
)
