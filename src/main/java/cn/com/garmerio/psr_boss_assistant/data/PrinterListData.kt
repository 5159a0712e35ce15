/*
 * Serializable printer list read from the JSON key merchant_printers, with a total count that
 * defaults to zero.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PrinterListData(
    @SerialName("merchant_printers") val printers: List<Printer> = emptyList(),
    val total: Long = 0
)
