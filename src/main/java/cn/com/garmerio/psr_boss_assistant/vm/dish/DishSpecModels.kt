/*
 * Converts a dish's spec and option form state to JSON and back. Building drops rows whose names
 * are both blank, trims the text, turns the price and maxPick strings into numbers, and yields
 * JsonNull when no row remains. Parsing skips elements that fail to decode instead of failing the
 * whole list.
 */
package cn.com.garmerio.psr_boss_assistant.vm.dish

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put

/**
 * Ignoring unknown keys lets stored objects carry extra fields without failing to decode.
 */
private val json = Json { ignoreUnknownKeys = true }

/** Build the `specs` JSON from form rows. Returns JsonNull if empty. */
fun buildSpecsJson(rows: List<DishSpecRow>): JsonElement {
    // A row is kept if either name has non-whitespace text, so nameZh " " with nameUg "" is
    // dropped.
    val valid = rows.filter { it.nameZh.isNotBlank() || it.nameUg.isNotBlank() }
    return if (valid.isEmpty()) JsonNull
    else buildJsonArray {
        for (r in valid) add(buildJsonObject {
            put("name_zh", r.nameZh.trim())
            put("name_ug", r.nameUg.trim())
            // Unparseable price text such as "abc" or "" is written as 0.0 rather than rejected.
            put("price", r.price.trim().toDoubleOrNull() ?: 0.0)
        })
    }
}

/** Build the `options` JSON from form state. Returns JsonNull if empty. */
fun buildOptionsJson(options: DishOptions): JsonElement {
    val valid = options.rows.filter { it.nameZh.isNotBlank() || it.nameUg.isNotBlank() }
    return if (valid.isEmpty()) JsonNull
    else buildJsonObject {
        // Non-integer maxPick text becomes 0, which parseOptions turns back into an empty string.
        put("max_pick", options.maxPick.trim().toIntOrNull() ?: 0)
        put("items", buildJsonArray {
            for (o in valid) add(buildJsonObject {
                put("name_zh", o.nameZh.trim())
                put("name_ug", o.nameUg.trim())
            })
        })
    }
}

/** Parse a `specs` JSON array from a dish into form rows. */
fun parseSpecsRows(element: JsonElement?): List<DishSpecRow> {
    if (element == null || element == JsonNull) return emptyList()
    if (element !is JsonArray || element.isEmpty()) return emptyList()
    // mapNotNull with runCatching drops only the elements that fail to decode and keeps the rest.
    return element.mapNotNull { item ->
        runCatching {
            val spec = json.decodeFromJsonElement<SpecJson>(item)
            DishSpecRow(
                nameZh = spec.nameZh,
                nameUg = spec.nameUg,
                price = if (spec.price == spec.price.toLong().toDouble())
                    spec.price.toLong().toString() else spec.price.toString()
            )
        }.getOrNull()
    }
}

/** Parse an `options` JSON object (or a bare array of options) from a dish into options state. */
fun parseOptions(element: JsonElement?): DishOptions {
    if (element == null || element == JsonNull) return DishOptions()
    // First tries the object form, with items and a numeric maxPick.
    return runCatching {
        val wrapper = json.decodeFromJsonElement<OptionsWrapperJson>(element)
        DishOptions(
            rows = wrapper.items.mapNotNull { opt ->
                runCatching { DishOptionRow(opt.nameZh, opt.nameUg) }.getOrNull()
            },
            maxPick = if (wrapper.maxPick > 0) wrapper.maxPick.toString() else ""
        )
    }.getOrElse {
        // If the object form fails, a bare array is read as items with no maxPick, and any other
        // shape yields empty options.
        if (element is JsonArray) {
            DishOptions(rows = element.mapNotNull { item ->
                runCatching {
                    val opt = json.decodeFromJsonElement<OptionJson>(item)
                    DishOptionRow(opt.nameZh, opt.nameUg)
                }.getOrNull()
            })
        } else {
            DishOptions()
        }
    }
}

/** Parse an `options` JSON object from a dish into form rows. */
fun parseOptionsRows(element: JsonElement?): List<DishOptionRow> =
    parseOptions(element).rows
