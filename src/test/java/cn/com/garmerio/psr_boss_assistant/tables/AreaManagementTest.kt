/*
 * Drives the dining-area list of a logged-in app, reached from Main's table menu, against the stub
 * server's seeded areas. Each test acts through the screen, then checks what it shows and, through
 * server.waitFor, what the server stored. Areas are matched by id (1 is 大厅 and 3 is 露台, as the
 * edit and delete checks show) or by name. Direct reads and changes of server.store are done while
 * holding its monitor.
 */
package cn.com.garmerio.psr_boss_assistant.tables

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.find
import stubserver.str
import stubserver.with

/** Dining areas: list, add, edit, delete, and the way into an area's tables. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class AreaManagementTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    private fun open() = app.openFromMain(R.string.menu_table, MainDestination.AreaManagement.route)

    @Test
    fun listShowsSeededAreasWithFloors() {
        open()
        listOf("大厅", "包厢", "露台").forEach { app.shown(it) }
        app.shown(app.text(R.string.area_floor_label) + "：一楼")
        app.shown(app.text(R.string.area_floor_label) + "：二楼")
    }

    @Test
    fun addAndEditAnAreaAreStored() {
        open()
        app.tap(app.text(R.string.add_area))
        app.fill("吧台", "بار", "三楼", "3-قەۋەت")
        app.tapLast(app.text(R.string.confirm))
        app.saved("吧台")
        // The new area must be stored with both names as typed, not only shown in the list.
        server.waitFor(app) { s -> s.areas.any { it.str("name_zh") == "吧台" && it.str("name_ug") == "بار" } }

        app.tapBelow("大厅", hasText(app.text(R.string.edit)))
        app.fill("大厅一", "زال 1")
        app.tapLast(app.text(R.string.confirm))
        app.saved("大厅一")
        // Area 1 is the seeded 大厅, so the rename must land on that same record.
        server.waitFor(app) { s -> s.areas.find(1)!!.let { it.str("name_zh") == "大厅一" && it.str("name_ug") == "زال 1" } }
    }

    @Test
    fun deleteAfterConfirmationRemovesTheArea() {
        open()
        app.shown("露台")
        app.tapBelow("露台", hasText(app.text(R.string.delete)))
        app.confirmDelete(R.string.delete_area_message, "露台")
        server.waitFor(app) { s -> s.areas.find(3) == null }
    }

    @Test
    fun tablesButtonOpensTheAreaWithItsWholeName() {
        // Renaming 大厅 before the launch puts a slash and a space in the name, which must reach the
        // tables screen whole.
        synchronized(server.store) {
            server.store.areas.replaceAll { if (it.str("name_zh") == "大厅") it.with("name_zh" to "大厅/A 区") else it }
        }
        open()
        app.tapBelow("大厅/A 区", hasText(app.text(R.string.table)))
        app.waitForRoute(MainDestination.TableManagement.route)
        // The table screen must show only this area: 包厢 gone, the hall's A01 to A03 shown and no
        // node at all for 牡丹厅.
        app.gone("包厢")
        app.shown("大厅/A 区")
        listOf("A01", "A02", "A03").forEach { app.shown(it) }
        assertEquals(0, app.onAllNodesWithText("牡丹厅").fetchSemanticsNodes().size)
    }

    /** Rules the area jobs rest on: the server's refusal of an area with tables, and both names blank. */
    @Test
    fun anAreaWithTablesAndBlankNamesAreRefused() {
        open()
        app.shown("大厅")
        app.tapBelow("大厅", hasText(app.text(R.string.delete)))
        // Confirming the delete of an area that holds tables is refused by the server, whose
        // message appears while area 1 stays in the store.
        app.tapLast(app.text(R.string.delete))
        app.shown("该区域下还有餐台，无法删除")
        assertNotNull(synchronized(server.store) { server.store.areas.find(1) })
        app.tapLast(app.text(R.string.confirm))

        app.tap(app.text(R.string.add_area))
        // Confirming the add form with nothing entered must be refused with the name prompt.
        app.tapLast(app.text(R.string.confirm))
        app.shown("请输入区域名称")
    }
}
