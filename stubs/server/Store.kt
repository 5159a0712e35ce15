/*
 * Stand-in backend server (test class path only): the in-memory data of the restaurant's server.
 * Everything is loaded from seed.json at start; order dates there are relative to the business day
 * on which the server starts ("days_ago", or "months_ago" plus "day"). Rows are kept as JsonObjects
 * with snake_case keys, the way the app reads them; `password` and `sort` stay server-side.
 */
package stubserver

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** A business error: answered with HTTP 200, `code` ≠ 0 and `msg`, as the repos read it. */
class ApiError(val code: Int, msg: String) : Exception(msg)

const val WRONG_LOGIN = 20910
const val PHONE_TAKEN = 20911
const val BAD_REQUEST = 40001
const val NOT_FOUND = 40004
const val IN_USE = 40009

val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

class Store(seed: JsonObject) {
    var merchant: JsonObject = seed.obj("merchant")
    var setting: JsonObject = seed.obj("merchant_setting")
    var cutHour: Int = seed.int("cut_hour")
    val staff = seed.rows("staff")
    /** staff id -> ids of the areas the staff member serves */
    val staffAreas = staff.associate { it.long("id") to it.list("area_ids").map { id -> id.toLong() } }.toMutableMap()
    val areas = seed.rows("areas")
    val tables = seed.rows("tables")
    val categories = seed.rows("categories")
    val foods = seed.rows("foods")
    val foodRemarks = seed.rows("food_remarks")
    val orderRemarks = seed.rows("order_remarks")
    val specTemplates = seed.rows("spec_templates")
    val flavorTemplates = seed.rows("flavor_templates")
    val printers = seed.rows("printers")
    /** printer id -> ids of the foods bound to it */
    val printerFoods = printers.associate { it.long("id") to it.list("food_ids").map { id -> id.toLong() }.toMutableSet() }.toMutableMap()
    val appVersions = seed.rows("app_versions")
    /** token -> staff id; a login adds one, deleting the staff member drops them */
    val tokens = mutableMapOf<String, Long>()
    /** uploaded images, served at /uploads/<name>: name -> (content type, bytes) */
    val uploads = mutableMapOf<String, Pair<String, ByteArray>>()
    val orders: MutableList<JsonObject>
    private var lastId = 1000L

    init {
        staff.replaceAll { it.without("area_ids") }
        printers.replaceAll { it.without("food_ids") }
        val today = businessDay(LocalDateTime.now())
        orders = seed.rows("orders").mapTo(mutableListOf()) { o ->
            val day = if (o.containsKey("months_ago")) YearMonth.from(today).minusMonths(o.long("months_ago")).atDay(o.int("day"))
            else today.minusDays(o.long("days_ago"))
            val time = LocalTime.parse(o.str("time").ifEmpty { "12:00" })
            // A time before the cut hour belongs to the previous business day, so it is put on the next calendar day.
            val paidAt = (if (time.hour < cutHour) day.plusDays(1) else day).atTime(time)
            val items = o.getValue("items").jsonArray.map { item(it.jsonObject) }
            val total = items.fold(BigDecimal.ZERO) { s, i -> s + i.money("amount") }
            var row = o.without("days_ago", "months_ago", "day", "time").with(
                "order_no" to j(o.str("order_no").ifEmpty { "%s%04d".format(day.toString().replace("-", ""), o.long("id")) }),
                "paid_at" to j(paidAt.format(TIME)), "total_price" to j(money(total)), "items" to JsonArray(items),
            )
            if (o.str("status") == "refunded") row = row.with("refunded_at" to paidAt.plusMinutes(30).format(TIME))
            row
        }
    }

    /** Fills an order item's names, category, price and amount from the seeded food. */
    private fun item(i: JsonObject): JsonObject {
        val food = foods.find(i.long("food_id")) ?: error("seed order names unknown food ${i.long("food_id")}")
        val price = if (i.containsKey("price")) i.money("price") else food.money("price")
        val weight = i.money("weight")
        val quantity = if (i.containsKey("quantity")) i.int("quantity") else 1
        val amount = price * (if (weight.signum() > 0) weight else BigDecimal(quantity))
        return i.with(
            "name_zh" to food["name_zh"]!!, "name_ug" to food["name_ug"]!!, "category_id" to food["category_id"]!!,
            "quantity" to j(quantity), "price" to j(money(price)), "amount" to j(money(amount)),
        )
    }

    fun nextId(): Long = ++lastId

    /** The business day of a moment: hours before the cut hour still count to the day before. */
    fun businessDay(t: LocalDateTime) = t.minusHours(cutHour.toLong()).toLocalDate()

    /** Logs a staff member in without going through HTTP (for tests); returns the new token. */
    fun issueToken(staffId: Long): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = staffId }
}

// ---- small JSON helpers shared by the server files ----

fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { (k, x) -> k.toString() to j(x) })
    is Iterable<*> -> JsonArray(v.map { j(it) })
    else -> error("not JSON: $v")
}

fun obj(vararg pairs: Pair<String, Any?>) = j(mapOf(*pairs)) as JsonObject

private fun JsonObject.prim(k: String) = this[k] as? JsonPrimitive
fun JsonObject.has(k: String) = this[k].let { it != null && it !is JsonNull }
fun JsonObject.str(k: String): String = prim(k)?.takeIf { it !is JsonNull }?.content ?: ""
fun JsonObject.long(k: String): Long = prim(k)?.content?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() } ?: 0L
fun JsonObject.int(k: String): Int = long(k).toInt()
fun JsonObject.bool(k: String): Boolean = prim(k)?.let { it.booleanOrNull ?: ((it.content.toLongOrNull() ?: 0L) != 0L) } ?: false
fun JsonObject.money(k: String): BigDecimal = str(k).toBigDecimalOrNull() ?: BigDecimal.ZERO
fun JsonObject.obj(k: String): JsonObject = this[k] as? JsonObject ?: JsonObject(emptyMap())
fun JsonObject.list(k: String): List<String> = (this[k] as? JsonArray)?.map { (it as JsonPrimitive).content } ?: emptyList()
fun JsonObject.rows(k: String): MutableList<JsonObject> = (this[k] as? JsonArray)?.mapTo(mutableListOf()) { it.jsonObject } ?: mutableListOf()
fun JsonObject.pick(vararg keys: String) = JsonObject(keys.filter { containsKey(it) }.associateWith { getValue(it) })
fun JsonObject.without(vararg keys: String) = JsonObject(this - keys.toSet())
fun JsonObject.with(vararg pairs: Pair<String, Any?>) = JsonObject(toMap() + pairs.map { (k, v) -> k to j(v) })
fun JsonObject.with(other: JsonObject) = JsonObject(toMap() + other)

fun money(v: BigDecimal): String = v.setScale(2, RoundingMode.HALF_UP).toPlainString()

fun List<JsonObject>.find(id: Long) = firstOrNull { it.long("id") == id }
fun List<JsonObject>.need(id: Long, what: String) = find(id) ?: throw ApiError(NOT_FOUND, "${what}不存在")
fun MutableList<JsonObject>.put(row: JsonObject) {
    val i = indexOfFirst { it.long("id") == row.long("id") }
    if (i >= 0) set(i, row) else add(row)
}
fun MutableList<JsonObject>.delete(id: Long) = removeAll { it.long("id") == id }
fun List<JsonObject>.bySort() = sortedWith(compareBy({ it.long("sort") }, { it.long("id") }))
fun List<JsonObject>.nextSort() = (maxOfOrNull { it.long("sort") } ?: 0L) + 1
