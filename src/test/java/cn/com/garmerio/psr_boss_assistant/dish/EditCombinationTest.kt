/*
 * Drives the combo editor for a new combo and an existing one, then reads the saved row back from
 * the server's store. Typing, scroll-taps and the image picker use the helpers defined with the
 * dish editor tests in this package. Quantity fields are found by the text they currently show, so
 * each replacement hits the first field with that value. After each change, the shown total is
 * awaited before the next action. Stored items are compared as ordered pairs of food id and
 * quantity string.
 */
package cn.com.garmerio.psr_boss_assistant.dish

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.tables.openFromMain
import cn.com.garmerio.psr_boss_assistant.tables.tap
import cn.com.garmerio.psr_boss_assistant.tables.text
import cn.com.garmerio.psr_boss_assistant.tables.waitFor
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.find
import stubserver.int
import stubserver.long
import stubserver.rows
import stubserver.str

/** Add and edit a combo: the form, the food picker, quantities, and the checks before saving. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class EditCombinationTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    private fun openCreate() {
        app.openFromMain(R.string.menu_food, MainDestination.DishManagement.route)
        app.tap(app.text(R.string.add_combination))
        app.waitForRoute(MainDestination.CreateCombination.route)
        app.see(app.text(R.string.new_combination))
        app.see("主食")   // the loaded categories: the load clears the form, so typing starts after it
        app.waitForIdle()
    }

    /** Sets the first quantity field now showing `from`. */
    private fun quantity(from: String, to: String) {
        // Matches a field by its current value, so after a replacement the same call no longer
        // finds it by the old value.
        val field = hasSetTextAction() and hasText(from)
        // Scrolls the form to the field first, so that the field is on screen before its text is
        // replaced.
        app.onNode(hasScrollAction()).performScrollToNode(field)
        app.onAllNodes(field).onFirst().performTextReplacement(to)
    }

    private fun save() = app.tap(app.text(R.string.save))

    /**
     * Reads this food's combo_items as pairs of item_food_id and quantity string, keeping their
     * stored order. The read is locked on the store.
     */
    private fun items(id: Long) = synchronized(server.server.store) {
        server.server.store.foods.find(id)!!.rows("combo_items").map { it.long("item_food_id") to it.str("quantity") }
    }

    @Test
    fun addACombo() {
        openCreate()
        app.type(R.string.name_chinese, "烧烤套餐")
        app.type(R.string.name_uyghur, "كاۋاپ")
        app.type(R.string.combo_price, "20")
        app.pickImage("content://test/combo.png", byteArrayOf(7, 8))
        app.scrollTap("主食")
        app.tap("套餐")
        app.scrollTap(R.string.add_food_to_combo)
        app.onNode(hasSetTextAction() and hasText(app.text(R.string.search_food_hint))).performTextInput("奶")
        app.tap("奶茶")
        app.tap("烧烤")
        app.tap("烤羊肉串")
        app.tap(app.text(R.string.add_selected_foods, 2))
        // The two picked foods together cost ¥14.00 at quantity one each.
        app.see("¥14.00")
        quantity("1", "3")
        // Raising the first item from 1 to 3 adds 16, so that item costs 8 and the total becomes
        // 14 + 16 = 30.
        app.see("¥30.00")
        save()
        app.waitForRoute(MainDestination.DishManagement.route)
        val combo = synchronized(server.server.store) { server.server.store.foods.first { it.str("name_zh") == "烧烤套餐" } }
        // The saved combo has food_type 2 and category 4, the category of 套餐, which was tapped
        // after 主食.
        assertEquals(listOf(2, 4), listOf(combo.int("food_type"), combo.int("category_id")))
        // The typed price 20 is stored as 20.00.
        assertEquals(listOf("كاۋاپ", "20.00"), listOf(combo.str("name_ug"), combo.str("price")))
        // The image URL's last path segment must name an upload in the store.
        assertTrue(combo.str("image").substringAfterLast('/') in server.server.store.uploads)
        // Items keep picking order: 301 first with the changed quantity 3, then 201 with 1.
        assertEquals(listOf(301L to "3", 201L to "1"), items(combo.long("id")))
    }

    @Test
    fun editAComboChangesAQuantityAndRemovesAnItem() {
        app.openFromMain(R.string.menu_food, MainDestination.DishManagement.route)
        app.tap("套餐")
        app.tap("双人套餐")
        app.waitForRoute(MainDestination.EditCombination.route)
        app.see("双人套餐")
        app.waitForIdle()
        app.onNode(hasScrollAction()).performScrollToNode(hasText("奶茶"))
        app.see("¥84.00")
        quantity("2", "3")
        // Raising a quantity from 2 to 3 adds 8 to the ¥84.00 total. Deleting the first row then
        // takes 38 off the 92, leaving ¥54.00.
        app.see("¥92.00")   // the new quantity has landed before the delete taps the list
        app.onAllNodes(hasContentDescription(app.text(R.string.delete)))[0].performClick()
        app.see("¥54.00")
        app.scrollTap(R.string.add_food_to_combo)
        app.tap("烧烤")
        // The picker marks a food already in the combo as added. Cancel closes it without adding
        // anything.
        app.see(app.text(R.string.added))
        app.tap(app.text(R.string.cancel))
        save()
        // Combo 401 must end up with 201 at quantity 5 and 301 at quantity 3.
        server.waitFor(app) { items(401) == listOf(201L to "5", 301L to "3") }
    }

    /** SaveCombo's checks (no Chinese name, no items, no price) refuse with their message. */
    @Test
    fun checksRefuseTheSave() {
        openCreate()
        // Food count before any save, used to prove that none of the refused saves adds a row.
        val count = server.server.store.foods.size
        save()
        // These checks report through toasts, which are read from Robolectric's toast shadow.
        app.waitFor { ShadowToast.getTextOfLatestToast() == "请输入套餐名称" }
        app.type(R.string.name_chinese, "空套餐")
        save()
        app.waitFor { ShadowToast.getTextOfLatestToast() == "请至少添加一个菜品" }
        app.scrollTap(R.string.add_food_to_combo)
        app.tap("手抓饭")
        app.tap(app.text(R.string.add_selected_foods, 1))
        save()
        app.waitFor { ShadowToast.getTextOfLatestToast() == "请输入套餐价格" }
        // The route stays on the create screen after every refused save.
        assertEquals(MainDestination.CreateCombination.route, cn.com.garmerio.psr_boss_assistant.support.currentRoute())
        assertEquals(count, server.server.store.foods.size)
    }
}
