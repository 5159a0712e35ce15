/*
 * Drives the Statistics screens of a logged-in app against the stub server and checks what they
 * show against the answers that the server's own store builds for the same query (store.dashboard,
 * store.ranking, store.dailySummary). Each test first goes through openStatistics. It then sets
 * date boxes through the platform DatePickerDialog that Robolectric's ShadowDialog hands back,
 * taps buttons by their visible text, and waits for the expected texts or for their top-to-bottom
 * order. The 411×1400 dp qualifier gives a tall screen, and tap still scrolls to a node first
 * where it can.
 */
package cn.com.garmerio.psr_boss_assistant.stats

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.dailySummary
import stubserver.dashboard
import stubserver.int
import stubserver.obj
import stubserver.ranking
import stubserver.rows
import stubserver.str
import stubserver.today

/** Statistics: the dashboard tab, the range query, the full ranking and the advanced query. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class StatisticsTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private val store get() = server.store
    private fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitShown(text: String) = compose.waitFor(10_000) { shown(text) }
    /** Taps the last clickable node with this text, scrolled into the small Robolectric screen first. */
    private fun tap(text: String) = compose.onAllNodes(hasClickAction() and hasText(text)).onLast().scrollAndClick()
    /**
     * performScrollTo throws on a node with no scrollable parent; runCatching drops that failure
     * so the click still happens.
     */
    private fun SemanticsNodeInteraction.scrollAndClick() = apply { runCatching { performScrollTo() } }.performClick()
    /**
     * Builds the row text the screen is expected to show for a ranking item: quantity_record as
     * given and amount_record reformatted to two decimals, so an amount of "12.5" is looked for as
     * 12.50 inside the quantity_amount_format string.
     */
    private fun rankRow(item: JsonObject) = text(R.string.quantity_amount_format, item.int("quantity_record"), "%.2f".format(item.str("amount_record").toDouble()))

    private fun openStatistics() {
        compose.waitForRoute(MainDestination.Main.route)
        tap(text(R.string.statistics))
        // Yesterday's revenue with its ¥ sign, taken from the store's date dashboard with empty
        // start and end, is waited for as the sign that the dashboard tab has loaded.
        waitShown("¥" + store.dashboard("date", "", "", "amount").str("yesterday_amount"))
    }

    /** Taps a date box and returns the date picker it opens. */
    private fun openPicker(shownDate: String): DatePickerDialog {
        waitShown(shownDate)
        compose.onNodeWithText(shownDate).scrollAndClick()
        // The picker is a platform dialog, not a compose node, so the wait polls Robolectric's
        // latest dialog until a DatePickerDialog is showing.
        compose.waitFor(10_000) { (ShadowDialog.getLatestDialog() as? DatePickerDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as DatePickerDialog
    }

    private fun DatePickerDialog.choose(date: LocalDate) {
        // DatePicker months count from 0, so March (monthValue 3) is passed as 2.
        updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        // Pressing the positive button is what hands the date to the screen; waitForIdle then lets
        // compose take in the new state.
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
    }

    /**
     * Midnight of the date in the JVM's default zone, as epoch milliseconds: the form in which the
     * picker's minDate and maxDate are compared.
     */
    private fun millis(date: LocalDate) = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** Waits until the texts (their last nodes: an overlay's) stand from top to bottom in this order. */
    private fun waitOrder(names: List<String>) = compose.waitFor(10_000) {
        // The unmerged tree gives each text its own bounds even inside a merged row.
        val tops = names.map { n -> compose.onAllNodes(hasText(n), useUnmergedTree = true).fetchSemanticsNodes().lastOrNull()?.boundsInRoot?.top }
        // A text with no node yet gives null and keeps the wait going; otherwise the tops must
        // rise strictly, so tops 10, 40, 40 keep waiting because the last two share a row.
        tops.none { it == null } && tops.zipWithNext().all { (a, b) -> a!! < b!! }
    }

    @Test
    fun dashboardShowsRevenueAndTopLists() {
        openStatistics()
        // The expected figures come from the same store dashboard that openStatistics waited on,
        // so each ¥ amount and each of yesterday's and last month's ranking rows must appear with
        // its name.
        val board = store.dashboard("date", "", "", "amount")
        listOf("today_amount", "yesterday_amount", "this_month_amount", "last_month_amount").forEach { waitShown("¥" + board.str(it)) }
        (board.rows("yesterday_rank") + board.rows("last_month_rank")).forEach { waitShown(it.str("name_zh")); waitShown(rankRow(it)) }
    }

    @Test
    fun rangeQueryByDateSortedByQuantity() {
        openStatistics()
        val today = store.today()
        val start = today.minusDays(3)
        // The start box is found by the device clock's date, while the chosen start is three days
        // before the store's today.
        openPicker(LocalDate.now().toString()).choose(start)
        // The end picker starts no earlier than the picked start, and the start picker ends at the end.
        val endPicker = openPicker(LocalDate.now().plusDays(6).toString())
        assertEquals(millis(start), endPicker.datePicker.minDate)
        endPicker.choose(today)
        assertEquals(millis(today), openPicker(start.toString()).datePicker.maxDate)
        // Dismissing without pressing OK leaves the chosen range as it is.
        ShadowDialog.getLatestDialog().dismiss()

        tap(text(R.string.by_sales))
        tap(text(R.string.confirm))
        // The expected answer is the store's date dashboard for the same start, end and quantity
        // sort that the tapped by_sales and confirm ask for.
        val board = store.dashboard("date", start.toString(), today.toString(), "quantity")
        // The total and the order count are looked for inside their formatted strings; for
        // example, an order list of 4 is found as the order_count_format text with 4.
        waitShown(text(R.string.total_amount_format, board.obj("query_summary").str("total_price")))
        waitShown(text(R.string.order_count_format, board.rows("query_orders").size))
        board.rows("query_orders").forEach { waitShown(it.str("order_no")) }

        tap(text(R.string.sales_ranking))
        val ranking = board.rows("query_ranking")
        ranking.forEach { waitShown(rankRow(it)) }
        // Once every row is shown, their vertical order must match the store's query_ranking
        // order, which checks the quantity sort.
        waitOrder(ranking.map { rankRow(it) })
    }

    @Test
    fun fullRankingByScopeSortTimeAndDate() {
        openStatistics()
        tap(text(R.string.category_ranking))
        compose.waitForRoute(MainDestination.StatisticRanking.route)
        // The category ranking opens on last month by amount, with its names in the store's order.
        waitOrder(store.ranking("last_month", "category", "amount", "").rows("ranking").map { it.str("name_zh") })
        // Going back returns to Statistics, and openStatistics waits for the dashboard again
        // before the second way in.
        compose.onNodeWithContentDescription(text(R.string.back)).performClick()
        openStatistics()

        // Takes the first clickable sales_ranking node, where tap would take the last; this one
        // leads to the full food ranking.
        compose.onAllNodes(hasClickAction() and hasText(text(R.string.sales_ranking)))[0].scrollAndClick()
        compose.waitForRoute(MainDestination.StatisticRanking.route)
        // The food ranking opens on yesterday by amount; its date label and its order come from
        // the same store call with no month given.
        val yesterday = store.ranking("yesterday", "food", "amount", "")
        waitShown(yesterday.str("date"))
        waitOrder(yesterday.rows("ranking").map { it.str("name_zh") })
        tap(text(R.string.sales_quantity))
        waitOrder(store.ranking("yesterday", "food", "quantity", "").rows("ranking").map { it.str("name_zh") })

        tap(text(R.string.monthly_statistics))
        val lastMonth = store.ranking("last_month", "food", "quantity", "")
        waitShown(lastMonth.str("date"))
        waitOrder(lastMonth.rows("ranking").map { it.str("name_zh") })
        val thisMonth = store.today().withDayOfMonth(1)
        openPicker(lastMonth.str("date")).choose(thisMonth)
        // A picked month reaches the store as its first seven characters, so yyyy-MM-dd becomes
        // yyyy-MM, while the scope stays last_month.
        val picked = store.ranking("last_month", "food", "quantity", thisMonth.toString().take(7))
        waitShown(thisMonth.toString().take(7))
        waitOrder(picked.rows("ranking").map { it.str("name_zh") })
    }

    @Test
    fun advancedQueryShowsEachMonthsIncomeAndRefunds() {
        openStatistics()
        tap(text(R.string.by_month))
        val month = store.today().withDayOfMonth(1)
        // Month boxes show yyyy-MM: the start box first shows the device's current month and the
        // end box the month two later, and they are set to last month and this month by the
        // store's clock.
        openPicker(LocalDate.now().toString().take(7)).choose(month.minusMonths(1))
        openPicker(LocalDate.now().withDayOfMonth(1).plusMonths(2).toString().take(7)).choose(month)
        tap(text(R.string.advanced_query))
        compose.waitForRoute(MainDestination.AdvancedQuery.route)
        val days = store.dailySummary("month", month.minusMonths(1).toString().take(7), month.toString().take(7))
        // The month-level summary over the two chosen months must hold exactly 2 entries, one per
        // month.
        assertEquals(2, days.size)
        days.map { it as JsonObject }.forEach { day ->
            waitShown(day.str("date"))
            // Each month's row must show its date and these five money fields, each with a ¥ sign.
            listOf("income", "income_cash", "income_wechat", "refund", "refund_cash").forEach { waitShown("¥" + day.str(it)) }
        }
    }

    @Test
    fun failedQueryShowsTheServersMessage() {
        openStatistics()
        // A start this far back makes the stub server refuse the range, and its own message must
        // reach the screen.
        openPicker(LocalDate.now().toString()).choose(LocalDate.of(1990, 1, 1))
        tap(text(R.string.confirm))
        waitShown("查询范围过大")
        // The second confirm dismisses the message; the screen must then still show Statistics.
        tap(text(R.string.confirm))
        compose.waitFor(10_000) { !shown("查询范围过大") }
        assertTrue(shown(text(R.string.statistics)))
    }
}
