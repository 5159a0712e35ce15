/*
 * Formats printers for display by choosing a name from the language tag and a label from the type
 * code.
 */
package cn.com.garmerio.psr_boss_assistant.data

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
