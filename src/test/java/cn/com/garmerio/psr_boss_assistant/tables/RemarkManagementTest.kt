/*
 * Drives the remark screens of a logged-in app against the stub server's seeded order and dish
 * remarks. open waits for 不要餐具, so that the order list has loaded before any tap, and the
 * food_remark tab switches to the dish remarks. Each change is checked on screen and in the
 * server's store, with remarks matched by id (1 is 打包 and 2 is 尽快上菜, as the edit and delete checks
 * show) or by name. The drag test compares the names in the order the store holds them.
 */
package cn.com.garmerio.psr_boss_assistant.tables

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.find
import stubserver.str

/** Order and dish remarks (seeded order remarks 打包, 尽快上菜, 不要餐具; dish remarks 少辣, 不要香菜, 多放孜然). */
@RunWith(RobolectricTestRunner::class)
class RemarkManagementTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    private fun open() {
        app.openFromMain(R.string.menu_remark, MainDestination.RemarkManagement.route)
        app.shown("不要餐具")
    }

    /**
     * Vertical centre, in root coordinates, of the single node with this text; it fails if no node
     * or more than one node shows the text.
     */
    private fun y(text: String) = app.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.center.y

    @Test
    fun listShowsOrderRemarksAndSwitchesToDishRemarks() {
        open()
        listOf("打包", "尽快上菜").forEach { app.shown(it) }
        app.tap(app.text(R.string.food_remark))
        listOf("少辣", "不要香菜", "多放孜然").forEach { app.shown(it) }
        app.gone("打包")
    }

    @Test
    fun addARemarkOfEachTypeAndRefuseAnExistingName() {
        open()
        app.tap(app.text(R.string.add_remark))
        app.fill("加急", "جىددىي")
        app.tapLast(app.text(R.string.confirm))
        app.saved("加急")
        // The order remark must be stored with both names as typed.
        server.waitFor(app) { s -> s.orderRemarks.any { it.str("name_zh") == "加急" && it.str("name_ug") == "جىددىي" } }

        app.tap(app.text(R.string.food_remark))
        app.shown("少辣")
        app.tap(app.text(R.string.add_remark))
        app.fill("少盐", "ئاز تۇز")
        app.tapLast(app.text(R.string.confirm))
        app.saved("少盐")
        server.waitFor(app) { s -> s.foodRemarks.any { it.str("name_zh") == "少盐" } }

        app.tap(app.text(R.string.add_remark))
        // A dish remark named like an existing one is refused, so the store keeps the three seeded
        // dish remarks plus 少盐: 4 in all.
        app.fill("少辣", "")
        app.tapLast(app.text(R.string.confirm))
        app.shown("已存在相同名称的备注")
        assertEquals(4, synchronized(server.store) { server.store.foodRemarks.size })
    }

    @Test
    fun editARemarkIsStored() {
        open()
        app.tap("尽快上菜")
        app.fill("马上上菜", "دەرھال")
        app.tapLast(app.text(R.string.confirm))
        app.saved("马上上菜")
        server.waitFor(app) { s -> s.orderRemarks.find(2)!!.let { it.str("name_zh") == "马上上菜" && it.str("name_ug") == "دەرھال" } }
    }

    @Test
    fun deleteAfterConfirmationRemovesTheRemark() {
        open()
        app.tap("打包")
        app.tap(app.text(R.string.delete))
        app.confirmDelete(R.string.delete_remark_message, "打包")
        server.waitFor(app) { s -> s.orderRemarks.find(1) == null }
    }

    @Test
    fun dragInSortModeAndSaveStoresTheOrder() {
        open()
        app.onAllNodes(hasContentDescription(app.text(R.string.sort)))[0].performClick()
        app.shown(app.text(R.string.save_sort))
        // The drag covers the gap from the first row, 打包, to the last row, 不要餐具, moved in ten
        // equal steps.
        val delta = y("不要餐具") - y("打包")
        app.onNodeWithText("打包").performTouchInput {
            down(center)
            repeat(10) { moveBy(Offset(0f, delta / 10)) }
            up()
        }
        // Save is tapped only after the screen shows 打包 below 不要餐具.
        app.waitFor(5_000) { y("打包") > y("不要餐具") }
        app.tap(app.text(R.string.save_sort))
        // Saving must store the order 尽快上菜, 不要餐具, 打包, while the dish remarks keep their seeded
        // order.
        server.waitFor(app) { s -> s.orderRemarks.names() == listOf("尽快上菜", "不要餐具", "打包") }
        assertEquals(listOf("少辣", "不要香菜", "多放孜然"), synchronized(server.store) { server.store.foodRemarks.names() })
    }
}
