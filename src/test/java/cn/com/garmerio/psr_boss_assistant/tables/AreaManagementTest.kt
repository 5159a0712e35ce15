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
import stubserver.find
import stubserver.str
import stubserver.with

/** Dining areas: list, add, edit, delete, and the way into an area's tables. */
@RunWith(RobolectricTestRunner::class)
class AreaManagementTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    private fun open() = app.openFromMain(R.string.menu_table, MainDestination.AreaManagement.route)




    @Test
    fun tablesButtonOpensTheAreaWithItsWholeName() {
        synchronized(server.store) {
            server.store.areas.replaceAll { if (it.str("name_zh") == "大厅") it.with("name_zh" to "大厅/A 区") else it }
        }
        open()
        app.tapBelow("大厅/A 区", hasText(app.text(R.string.table)))
        app.waitForRoute(MainDestination.TableManagement.route)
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
        app.tapLast(app.text(R.string.delete))
        app.shown("该区域下还有餐台，无法删除")
        assertNotNull(synchronized(server.store) { server.store.areas.find(1) })
        app.tapLast(app.text(R.string.confirm))

        app.tap(app.text(R.string.add_area))
        app.tapLast(app.text(R.string.confirm))
        app.shown("请输入区域名称")
    }
}
