/*
 * Describes one printer's settings, decoded from JSON whose snake_case keys map to these
 * properties, and formats printers for display by choosing a name from the language tag and a
 * label from the type code.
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

fun Printer.displayName(languageTag: String): String {
    // Only the exact tag "ug" tries nameUg first; every other tag tries nameZh first, and each
    // falls back to the other name when blank.
    return when (languageTag) {
        "ug" -> nameUg.ifBlank { nameZh }
        else -> nameZh.ifBlank { nameUg }
    }
}

/**
 * Codes other than 1 and 2, including 0 and negatives, get the last label.
 */
fun printerTypeLabel(type: Int) = when (type) {
    1 -> "备用"
    2 -> "划菜台"
    else -> "后厨"
}
