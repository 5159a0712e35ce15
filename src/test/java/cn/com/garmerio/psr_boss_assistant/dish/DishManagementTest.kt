/*
 * Drives the dish list screen of MainActivity against a logged-in server rule. It also defines two
 * gesture helpers that the category test uses too. swipeDish swipes a clickable dish card left or
 * right. dragRow finds a row's drag handle from the row's vertical centre and drags it by a
 * multiple of the gap between handles. Tests may first change the server's food rows under the
 * store lock, then open the screen, act on it, and either poll the store or check the route. Sort
 * mode is entered through the first sort button and left through save.
 */
package cn.com.garmerio.psr_boss_assistant.dish

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.currentRoute
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.tables.App
import cn.com.garmerio.psr_boss_assistant.tables.confirmDelete
import cn.com.garmerio.psr_boss_assistant.tables.gone
import cn.com.garmerio.psr_boss_assistant.tables.openFromMain
import cn.com.garmerio.psr_boss_assistant.tables.shown
import cn.com.garmerio.psr_boss_assistant.tables.tap
import cn.com.garmerio.psr_boss_assistant.tables.tapLast
import cn.com.garmerio.psr_boss_assistant.tables.text
import cn.com.garmerio.psr_boss_assistant.tables.waitFor
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.math.abs
import org.robolectric.RobolectricTestRunner
import stubserver.bySort
import stubserver.find
import stubserver.int
import stubserver.long
import stubserver.put
import stubserver.str
import stubserver.with

/** Swipes the dish card showing this name. */
fun App.swipeDish(name: String, toStart: Boolean) {
    // Waits up to ten seconds for a clickable node with this name, because the dish list loads
    // from the server.
    waitFor(10_000) { onAllNodes(hasClickAction() and hasText(name)).fetchSemanticsNodes().isNotEmpty() }
    // Swipes left when toStart is set and right otherwise. In these tests a left swipe toggles the
    // dish's status and a right swipe leads to the delete dialog.
    onAllNodes(hasClickAction() and hasText(name))[0].performTouchInput { if (toStart) swipeLeft() else swipeRight() }
}

/** Drags the drag handle of the row showing `name` by `rows` rows (the distance between two handles each). */
fun App.dragRow(name: String, rows: Float) {
    // At least two handles must exist, so that the gap between two of them can be measured.
    waitFor { onAllNodes(hasContentDescription(text(R.string.drag_sort))).fetchSemanticsNodes().size > 1 }
    val row = onAllNodes(hasText(name))[0].fetchSemanticsNode().boundsInRoot.center.y
    val handles = onAllNodes(hasContentDescription(text(R.string.drag_sort)))
    val ys = handles.fetchSemanticsNodes().map { it.boundsInRoot.center.y }
    // Picks the index of the handle whose centre is nearest the row's centre. That handle is
    // treated as the row's own.
    val handle = ys.indices.minBy { abs(ys[it] - row) }
    // A row moves once the drag passes half its height, so one pitch moves it by exactly one place.
    val pitch = ys.sorted().zipWithNext { a, b -> b - a }.min()
    handles[handle].performTouchInput {
        down(center)
        // Moving just past the touch slop first makes the gesture count as a drag before the
        // measured distance begins.
        moveBy(Offset(0f, viewConfiguration.touchSlop + 1f))
        // Splits the distance into four equal moves so the list sees intermediate positions. For
        // example, rows 1 and pitch 80 give four moves of 20.
        repeat(4) { moveBy(Offset(0f, rows * pitch / 4)) }
        up()
    }
}

/** Dishes: browse by category, enable or disable, delete, sort, and the ways into the editors. */
@RunWith(RobolectricTestRunner::class)
class DishManagementTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    private fun open() = app.openFromMain(R.string.menu_food, MainDestination.DishManagement.route)

    /**
     * Food row with this id from the store, read under its lock. It is null when no row has that
     * id.
     */
    private fun food(id: Long) = synchronized(server.server.store) { server.server.store.foods.find(id) }

    /** Changes a food in the server's data before the dish list loads it. */
    private fun change(id: Long, vararg pairs: Pair<String, Any?>) = synchronized(server.server.store) { server.server.store.foods.put(food(id)!!.with(*pairs)) }

    /** In sort mode, drags 手抓饭 one place down and taps save. */
    private fun sortAndSave() {
        open()
        app.shown("手抓饭")
        app.onAllNodes(hasContentDescription(app.text(R.string.sort)))[0].performClick()
        app.shown(app.text(R.string.save_sort))
        app.dragRow("手抓饭", 1f)
        app.tap(app.text(R.string.save_sort))
    }

    @Test
    fun sidebarListsCategoriesAndShowsTheChosenOnesDishes() {
        open()
        listOf("主食", "烧烤", "饮品", "套餐", "凉菜").forEach { app.shown(it) }
        app.shown("手抓饭")
        app.shown("¥38.00")
        app.shown(app.text(R.string.spec_badge))
        app.shown(app.text(R.string.attribute_badge))
        assertEquals(1, app.onAllNodes(hasContentDescription("拉条子")).fetchSemanticsNodes().size)
        app.tap("套餐")
        app.shown("双人套餐")
        app.shown(app.text(R.string.combo_badge))
        // Choosing 套餐 replaces the listed dishes, so the first category's 手抓饭 disappears.
        app.gone("手抓饭")
    }

    @Test
    fun swipingDisablesAndEnablesADish() {
        open()
        app.swipeDish("手抓饭", toStart = true)
        // Row 101 is 手抓饭. One left swipe stores status 0 and shows the disabled label, and the
        // next swipe stores 1 again.
        server.waitFor(app) { s -> s.foods.find(101)!!.int("status") == 0 }
        app.shown(app.text(R.string.disabled))
        app.swipeDish("手抓饭", toStart = true)
        server.waitFor(app) { s -> s.foods.find(101)!!.int("status") == 1 }
        app.gone(app.text(R.string.disabled))
        // Toggling the status must leave the stored price string unchanged.
        assertEquals("38.00", food(101)!!.str("price"))
    }

    @Test
    fun deletingADishAfterConfirmationRemovesIt() {
        open()
        app.tap("烧烤")
        app.swipeDish("烤包子", toStart = false)
        app.confirmDelete(R.string.delete_dish_message, "烤包子")
        // Row 202 is the 烤包子 deleted under 烧烤.
        server.waitFor(app) { s -> s.foods.find(202) == null }
    }

    /** Specs that come as a string or an object, not an array, show the dish without a spec badge. */
    @Test
    fun specsInAnotherShapeShowNoSpecBadge() {
        change(103, "specs" to "大份")
        change(102, "specs" to mapOf("name_zh" to "大份"))
        open()
        app.shown("大盘鸡")
        // Two dishes now hold specs as a string and as an object, and only one spec badge remains
        // on screen. So those two shapes do not count as specs.
        assertEquals(1, app.onAllNodes(hasText(app.text(R.string.spec_badge))).fetchSemanticsNodes().size)
    }

    @Test
    fun dragInSortModeAndSaveStoresTheOrder() {
        sortAndSave()
        server.waitFor(app) { s ->
            s.foods.filter { it.long("category_id") == 1L }.bySort().map { it.str("name_zh") } == listOf("拉条子", "手抓饭", "大盘鸡")
        }
        // The add-dish button shows again only once sort mode has been left.
        app.shown(app.text(R.string.add_dish))
    }

    @Test
    fun tapsOpenTheDishOrComboEditorAndTheCreationRoutes() {
        open()
        app.tap("手抓饭")
        app.waitForRoute(MainDestination.EditDish.route)
        // Back is dispatched on the UI thread through the activity's back dispatcher, so the route
        // returns to the list.
        app.activity.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        app.waitForRoute(MainDestination.DishManagement.route)
        app.tap("套餐")
        app.tap("双人套餐")
        app.waitForRoute(MainDestination.EditCombination.route)
        app.activity.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        app.tap(app.text(R.string.add_combination))
        app.waitForRoute(MainDestination.CreateCombination.route)
        assertEquals(MainDestination.CreateCombination.route, currentRoute())
    }

    /** The server refuses to delete a dish that a combo holds: its message shows and the dish stays. */
    @Test
    fun aDishInAComboIsNotDeleted() {
        open()
        app.swipeDish("手抓饭", toStart = false)
        app.tapLast(app.text(R.string.delete))
        app.shown("该菜品已在套餐中，无法删除")
        // The refused delete must leave row 101 in the store.
        assertNotNull(food(101))
        app.tapLast(app.text(R.string.confirm))
        app.shown("手抓饭")
    }

    /** The server refuses one dish's save (its price is blank): its message shows and sort mode stays. */
    @Test
    fun aRefusedSortSaveShowsTheMessageAndStaysInSortMode() {
        // Blanking row 103's price makes the server refuse that row when the new order is saved.
        change(103, "price" to "")
        sortAndSave()
        app.shown("价格无效")
        app.tapLast(app.text(R.string.confirm))
        // The save-sort button is still shown after the error is dismissed, so the screen stayed
        // in sort mode.
        app.shown(app.text(R.string.save_sort))
    }
}
