/*
 * Picks a display name: tag "ug" prefers name_ug, and any other tag prefers name_zh. A null or
 * blank choice falls back to the other name, or to an empty string if that is null.
 */
package cn.com.garmerio.psr_boss_assistant.data

fun MerchantTable.displayName(languageTag: String): String {
    return if (languageTag == "ug") {
        name_ug?.takeIf { it.isNotBlank() } ?: name_zh.orEmpty()
    } else {
        name_zh?.takeIf { it.isNotBlank() } ?: name_ug.orEmpty()
    }
}
