/*
 * Drives the table screen of the seeded hall against the stub server; each test reaches it through
 * the area list and the hall's table button, then acts on the table cards. openHall waits for A03
 * to appear and for 包厢 to be gone, so the hall's tables have loaded and the area list has left.
 * hallTables reads the store's area 1 tables while holding the store's monitor, and the sort tests
 * compare that order with what a drag left on screen. The cards stand side by side, so the sort
 * checks compare horizontal centres.
 */
package cn.com.garmerio.psr_boss_assistant.tables

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.currentRoute
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.find
import stubserver.long
import stubserver.str

/** The tables of the seeded hall (area 1: A01, A02, A03), opened from the area list. */
@RunWith(RobolectricTestRunner::class)
class TableManagementTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    private fun openHall() {
        app.openFromMain(R.string.menu_table, MainDestination.AreaManagement.route)
        app.shown("大厅")
        app.tapBelow("大厅", hasText(app.text(R.string.table)))
        app.waitForRoute(MainDestination.TableManagement.route)
        app.shown("A03")
        app.gone("包厢")
    }

    /**
     * Names of the tables with area_id 1, in the order the store holds them.
     */
    private fun hallTables() = synchronized(server.store) {
        server.store.tables.filter { it.long("area_id") == 1L }.names()
    }

    /**
     * Centre of the single node with this text, as an Offset in root coordinates; callers use both
     * its x and its y.
     */
    private fun x(text: String) = app.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.center

    /** Drags the card showing `from` onto the card showing `to`. */
    private fun drag(from: String, to: String) {
        app.shown(app.text(R.string.save_sort))   // sort mode is on: the cards follow a drag
        // The drag moves by the full centre-to-centre gap, split into ten steps on both axes; for
        // example, a gap of (200, 0) moves 20 px right per step.
        val delta = x(to) - x(from)
        app.onNodeWithText(from).performTouchInput {
            down(center)
            repeat(10) { moveBy(Offset(delta.x / 10, delta.y / 10)) }
            up()
        }
    }

    /** Opens the hall, enters sort mode and drags A01 past A03, waiting until it shows there. */
    private fun dragA01PastA03InSortMode() {
        openHall()
        app.onAllNodes(hasContentDescription(app.text(R.string.sort)))[0].performClick()
        drag("A01", "A03")
        // A01's centre lying right of A03's shows that the drag took effect on screen before
        // anything is saved.
        app.waitFor(5_000) { x("A01").x > x("A03").x }
    }

    @Test
    fun addOneTableAndRefuseADuplicate() {
        openHall()
        app.tap(app.text(R.string.add_table))
        app.fill("A04", "A04-ug")
        app.tapLast(app.text(R.string.confirm))
        app.saved("A04")
        // The new table must be stored under area 1 with both names as typed.
        server.waitFor(app) { s -> s.tables.any { it.str("name_zh") == "A04" && it.str("name_ug") == "A04-ug" && it.long("area_id") == 1L } }

        app.tap(app.text(R.string.add_table))
        app.fill("A01", "")
        app.tapLast(app.text(R.string.confirm))
        app.shown("已存在相同名称的桌台")
        // The duplicate A01 is refused, and the hall keeps four tables with A04 last.
        assertEquals(listOf("A01", "A02", "A03", "A04"), hallTables())
    }

    @Test
    fun addTablesInABatchAndRefuseAStartAfterTheEnd() {
        openHall()
        app.tap(app.text(R.string.add_table))
        app.tap(app.text(R.string.batch))
        app.fill("B", "号", "B", "-ئۈستەل", "5", "3")
        app.tapLast(app.text(R.string.confirm))
        app.shown("请输入正确的起始数字和结束数字")
        app.tapLast(app.text(R.string.confirm))

        // With 1 to 3 the batch makes three tables, each name a prefix, the number and a suffix;
        // number 2, for example, gives B2号 and B2-ئۈستەل, as the checks below expect.
        app.fill("B", "号", "B", "-ئۈستەل", "1", "3")
        app.tapLast(app.text(R.string.confirm))
        app.saved("B3号")
        // Waits until three B tables are stored, then checks that they follow the hall's existing
        // tables in order.
        server.waitFor(app) { s -> s.tables.count { it.str("name_zh").startsWith("B") } == 3 }
        assertEquals(listOf("A01", "A02", "A03", "B1号", "B2号", "B3号"), hallTables())
        assertEquals("B2-ئۈستەل", synchronized(server.store) { server.store.tables.first { it.str("name_zh") == "B2号" }.str("name_ug") })
    }

    @Test
    fun renameAndDeleteATableAreStored() {
        openHall()
        // Here the edit and delete buttons are found by content description, where the area list
        // used their text.
        app.tapBelow("A02", hasContentDescription(app.text(R.string.edit)))
        app.fill("A02-新", "A02-ug")
        app.tapLast(app.text(R.string.confirm))
        app.saved("A02-新")
        // Table 2 is the seeded A02, so the rename must land on that record; table 1, A01, is then
        // deleted.
        server.waitFor(app) { s -> s.tables.find(2)!!.str("name_zh") == "A02-新" }

        app.tapBelow("A01", hasContentDescription(app.text(R.string.delete)))
        app.confirmDelete(R.string.delete_table_message, "A01")
        server.waitFor(app) { s -> s.tables.find(1) == null }
    }

    @Test
    fun dragInSortModeAndSaveStoresTheOrder() {
        dragA01PastA03InSortMode()
        app.tap(app.text(R.string.save_sort))
        // The lambda ignores the store it is given, because hallTables reads the store under its
        // monitor itself.
        server.waitFor(app) { _ -> hallTables() == listOf("A02", "A03", "A01") }
    }

    @Test
    fun leavingSortModeWithoutSavingRestoresTheOrder() {
        dragA01PastA03InSortMode()
        // The first back button leaves sort mode, not the screen: the route must stay
        // TableManagement.
        app.onAllNodes(hasContentDescription(app.text(R.string.back)))[0].performClick()
        // A01 must return left of A02, the unsaved order being dropped, and the store must keep
        // A01, A02, A03.
        app.waitFor(5_000) { x("A01").x < x("A02").x }
        assertEquals(MainDestination.TableManagement.route, currentRoute())
        assertEquals(listOf("A01", "A02", "A03"), hallTables())
    }

    /** A failed create answered by the server reaches the screen, and nothing is stored. */
    @Test
    fun aCreateRefusedByTheServerShowsItsMessage() {
        openHall()
        // Area 1 is removed from the store after the screen has loaded, so the next create for it
        // is refused by the server with 区域不存在 and no A09 is stored.
        synchronized(server.store) { server.store.areas.removeAll { it.long("id") == 1L } }
        app.tap(app.text(R.string.add_table))
        app.fill("A09", "")
        app.tapLast(app.text(R.string.confirm))
        app.shown("区域不存在")
        assertTrue(hallTables().none { it == "A09" })
    }
}
