/*
 * Holds an area's Chinese and Uyghur name and floor fields and picks display text by language tag,
 * falling back to the other language when the preferred value is blank.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

@Serializable
data class Area(
    val id: Int? = null,
    val name_zh: String? = null,
    val name_ug: String? = null,
    val floor_zh: String? = null,
    val floor_ug: String? = null
)

fun Area.displayName(languageTag: String): String {
    /**
     * Only the exact tag "ug" puts Uyghur first; "ug-CN" prefers Chinese.
     */
    return if (languageTag == "ug") {
        name_ug?.takeIf { it.isNotBlank() } ?: name_zh.orEmpty()
    } else {
        name_zh?.takeIf { it.isNotBlank() } ?: name_ug.orEmpty()
    }
}

fun Area.displayFloorName(languageTag: String): String? {
    val preferred = if (languageTag == "ug") floor_ug else floor_zh
    // Null only when all floor fields are null or blank.
    return preferred?.takeIf { it.isNotBlank() } ?: floor_zh?.takeIf { it.isNotBlank() } ?: floor_ug?.takeIf { it.isNotBlank() }
}
