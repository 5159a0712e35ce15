/*
 * Chooses the category name by language tag, falling back to the other name when blank.
 */
package cn.com.garmerio.psr_boss_assistant.data

fun FoodCategory.displayName(languageTag: String): String = when (languageTag) {
    "ug" -> name_ug.ifBlank { name_zh }
    else -> name_zh.ifBlank { name_ug }
}
