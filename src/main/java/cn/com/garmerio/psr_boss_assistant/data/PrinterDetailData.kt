/*
 * Unwraps the merchant_printer JSON object; a missing key yields a default Printer.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PrinterDetailData(
    @SerialName("merchant_printer") val printer: Printer = Printer()
)
