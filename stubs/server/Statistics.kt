/*
 * Stand-in backend server (test class path only): today's trading, the dashboard, rankings and the
 * daily summary, computed from the stored orders by business day (the cut hour moves the day's
 * start). Trading totals, the dashboard and rankings count the orders still paid; the daily summary
 * shows every order under income on its paid day and the refunded ones again under refund on their
 * refund day.
 */
package stubserver

import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

private class Sale(val row: JsonObject, val day: LocalDate, val refundDay: LocalDate?) {
    val payType = row.str("pay_type")
    val total = row.money("total_price")
}

/** Business days from..to (inclusive) and the labels of the asked start and end. */
private class Span(val from: LocalDate, val to: LocalDate, val start: String, val end: String)

private fun Store.sales() = orders.map { o ->
    fun day(k: String) = o.str(k).takeIf { it.isNotEmpty() }?.let { businessDay(LocalDateTime.parse(it, TIME)) }
    Sale(o, day("paid_at")!!, day("refunded_at"))
}

private fun Store.paid(on: (LocalDate) -> Boolean) = sales().filter { it.refundDay == null && on(it.day) }

private fun sum(sales: List<Sale>, payType: String? = null) =
    money(sales.filter { payType == null || it.payType == payType }.fold(BigDecimal.ZERO) { s, x -> s + x.total })

fun Store.today(): LocalDate = businessDay(LocalDateTime.now())

/** The value, or the first allowed one when blank; anything else is a bad request. */
private fun choose(value: String, vararg allowed: String) =
    value.ifEmpty { allowed[0] }.also { if (it !in allowed) throw ApiError(BAD_REQUEST, "参数无效：$it") }

/** A date (yyyy-MM-dd) or month (yyyy-MM) range; a blank start is today or this month, a blank end the start. */
private fun Store.span(mode: String, start: String, end: String): Span {
    val span = try {
        if (mode == "month") {
            val s = if (start.isBlank()) YearMonth.from(today()) else YearMonth.parse(start)
            val e = if (end.isBlank()) s else YearMonth.parse(end)
            Span(s.atDay(1), e.atEndOfMonth(), s.toString(), e.toString())
        } else {
            val s = if (start.isBlank()) today() else LocalDate.parse(start)
            val e = if (end.isBlank()) s else LocalDate.parse(end)
            Span(s, e, s.toString(), e.toString())
        }
    } catch (e: DateTimeParseException) {
        throw ApiError(BAD_REQUEST, "日期格式错误")
    }
    if (span.from > span.to) throw ApiError(BAD_REQUEST, "开始日期不能晚于结束日期")
    if (ChronoUnit.DAYS.between(span.from, span.to) > 3660) throw ApiError(BAD_REQUEST, "查询范围过大")
    return span
}

/** Foods or categories over the sales, by amount or by quantity, largest first. */
private fun Store.rank(sales: List<Sale>, scope: String, sort: String): List<JsonObject> {
    class Row(val id: Long, val named: JsonObject) {
        var amount = BigDecimal.ZERO
        var quantity = 0
        var weight = BigDecimal.ZERO
    }
    val rows = linkedMapOf<Long, Row>()
    for (sale in sales) for (item in sale.row.rows("items")) {
        val byCategory = scope == "category"
        val id = item.long(if (byCategory) "category_id" else "food_id")
        // Names come from the current food or category; a deleted food keeps the name the order has.
        val row = rows.getOrPut(id) { Row(id, (if (byCategory) categories.find(id) else foods.find(id)) ?: if (byCategory) obj() else item) }
        row.amount += item.money("amount")
        row.quantity += item.int("quantity")
        row.weight += item.money("weight")
    }
    val order = if (sort == "quantity") compareByDescending<Row> { it.quantity }.thenByDescending { it.amount }
    else compareByDescending<Row> { it.amount }.thenByDescending { it.quantity }
    return rows.values.sortedWith(order.thenBy { it.id }).map {
        obj(
            "id" to it.id, "name_zh" to it.named.str("name_zh"), "name_ug" to it.named.str("name_ug"),
            "amount_record" to it.amount.toDouble(), "quantity_record" to it.quantity, "weight_record" to it.weight.toDouble(),
        )
    }
}

fun Store.todayTrading(): JsonObject {
    val today = today()
    val s = paid { it == today }
    return obj(
        "total_price" to sum(s), "in_cash" to sum(s, "cash"), "in_wechat" to sum(s, "wechat"), "in_alipay" to sum(s, "alipay"),
        "in_member_balance" to sum(s, "member_balance"), "in_customer_gift" to sum(s, "customer_gift"),
    )
}

fun Store.dashboard(mode: String, start: String, end: String, sort: String): JsonObject {
    val m = choose(mode, "date", "month")
    val by = choose(sort, "amount", "quantity")
    val span = span(m, start, end)
    val today = today()
    val month = YearMonth.from(today)
    val asked = paid { it in span.from..span.to }
    return obj(
        "today_amount" to sum(paid { it == today }),
        "yesterday_amount" to sum(paid { it == today.minusDays(1) }),
        "this_month_amount" to sum(paid { YearMonth.from(it) == month }),
        "last_month_amount" to sum(paid { YearMonth.from(it) == month.minusMonths(1) }),
        "yesterday_rank" to rank(paid { it == today.minusDays(1) }, "food", by),
        "last_month_rank" to rank(paid { YearMonth.from(it) == month.minusMonths(1) }, "food", by),
        "query_mode" to m, "query_start" to span.start, "query_end" to span.end, "query_sort" to by,
        "query_summary" to obj(
            "total_price" to sum(asked), "in_cash" to sum(asked, "cash"), "in_wechat" to sum(asked, "wechat"), "in_alipay" to sum(asked, "alipay"),
        ),
        "query_orders" to asked.sortedByDescending { it.row.str("paid_at") }.map { s ->
            fun part(type: String) = if (s.payType == type) money(s.total) else "0.00"
            obj(
                "order_id" to s.row.long("id"), "order_no" to s.row.str("order_no"), "total_price" to money(s.total),
                "in_cash" to part("cash"), "in_wechat" to part("wechat"), "in_alipay" to part("alipay"), "paid_at" to s.row.str("paid_at"),
            )
        },
        "query_ranking" to rank(asked, "food", by),
    )
}

fun Store.ranking(type: String, scope: String, sort: String, date: String): JsonObject {
    val t = choose(type, "yesterday", "last_month")
    val sc = choose(scope, "food", "category")
    val by = choose(sort, "amount", "quantity")
    val span = if (t == "yesterday") span("date", date.ifBlank { today().minusDays(1).toString() }, "")
    else span("month", date.ifBlank { YearMonth.from(today()).minusMonths(1).toString() }, "")
    return obj("type" to t, "scope" to sc, "sort" to by, "date" to span.start, "ranking" to rank(paid { it in span.from..span.to }, sc, by))
}

/** One row a day (mode date) or a month (mode month) over the range, empty periods included. */
fun Store.dailySummary(mode: String, start: String, end: String): JsonArray {
    val m = choose(mode, "date", "month")
    val span = span(m, start, end)
    fun key(d: LocalDate) = if (m == "month") YearMonth.from(d).toString() else d.toString()
    val all = sales()
    val periods = generateSequence(span.from) { it.plusDays(1) }.takeWhile { it <= span.to }.map(::key).distinct()
    return JsonArray(periods.map { p ->
        val income = all.filter { key(it.day) == p }
        val refund = all.filter { it.refundDay != null && key(it.refundDay) == p }
        obj(
            "date" to p, "income" to sum(income), "income_wechat" to sum(income, "wechat"), "income_cash" to sum(income, "cash"),
            "income_alipay" to sum(income, "alipay"), "refund" to sum(refund), "refund_wechat" to sum(refund, "wechat"),
            "refund_cash" to sum(refund, "cash"), "refund_alipay" to sum(refund, "alipay"),
        )
    }.toList())
}
