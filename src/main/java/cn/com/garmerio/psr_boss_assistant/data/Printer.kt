/*
 * Describes one printer's settings, decoded from JSON whose snake_case keys map to these
 * properties.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys fall back to the defaults, e.g. port 9100, language type 1, size 58.
 */
@Serializable
data class Printer(
    val id: Long = 0,
    @SerialName("name_zh") val nameZh: String = "",
    @SerialName("name_ug") val nameUg: String = "",
    val ip: String = "",
    val port: Int = 9100,
    @SerialName("printer_type") val printerType: Int = 0,
    @SerialName("language_type") val languageType: Int = 1,
    @SerialName("is_net_printer") val isNetPrinter: Boolean = false,
    @SerialName("serial_number") val serialNumber: String = "",
    @SerialName("printer_size") val printerSize: Int = 58
)
