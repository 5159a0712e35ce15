/*
 * Display helpers for Food: names chosen by language with fallback, yuan-prefixed prices, and
 * checks on integer status and type codes and on the JSON specs and options.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

fun Food.displayName(languageTag: String): String = when (languageTag) {
    "ug" -> name_ug.ifBlank { name_zh }
    else -> name_zh.ifBlank { name_ug }
}

fun Food.formattedPrice(): String {
    // Adds the ¥ sign only when absent, so "12.00" and "¥12.00" both become "¥12.00".
    return if (price.startsWith("¥")) price else "¥$price"
}

fun Food.formattedOriginalPrice(): String {
    return if (original_price.startsWith("¥")) original_price else "¥$original_price"
}

fun Food.isEnabled(): Boolean = status == 1

fun Food.isCombo(): Boolean = food_type == 2

fun Food.hasSpecs(): Boolean {
    // Specs count only as a non-empty array; any other shape, like a missing value, counts as none.
    return specs != null && specs != JsonNull && (specs as? JsonArray)?.isNotEmpty() == true
}

fun Food.hasOptions(): Boolean {
    if (options == null || options == JsonNull) return false
    // Options may be a bare array or an object holding an "items" array, and either counts only
    // when non-empty.
    return when (options) {
        is JsonArray -> options.isNotEmpty()
        is JsonObject -> {
            val items = options["items"]
            items is JsonArray && items.isNotEmpty()
        }
        else -> false
    }
}
