/*
 * Drives the category management screen of MainActivity under Robolectric against a logged-in
 * server rule whose store starts with five categories, and checks each action against both the
 * screen and that store. The rule orders place StopKoinRule outermost, then the server rule, then
 * the compose rule that launches the activity, so the server is up before the app starts.
 * On-screen order is measured from node positions, the stored order is read under the store's
 * lock, and changes made on the server side are awaited with server.waitFor instead of being
 * asserted at once.
 */
package cn.com.garmerio.psr_boss_assistant.dish

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.currentRoute
import cn.com.garmerio.psr_boss_assistant.tables.fill
import cn.com.garmerio.psr_boss_assistant.tables.confirmDelete
import cn.com.garmerio.psr_boss_assistant.tables.names
import cn.com.garmerio.psr_boss_assistant.tables.openFromMain
import cn.com.garmerio.psr_boss_assistant.tables.saved
import cn.com.garmerio.psr_boss_assistant.tables.shown
import cn.com.garmerio.psr_boss_assistant.tables.tap
import cn.com.garmerio.psr_boss_assistant.tables.tapLast
import cn.com.garmerio.psr_boss_assistant.tables.text
import cn.com.garmerio.psr_boss_assistant.tables.waitFor
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.find
import stubserver.str

/** Dish categories: list, add, edit, delete, sort. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class CategoryManagementTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    /**
     * The starting category names in their stored order. Tests compare both the shown order and
     * the stored order against this list.
     */
    private val seeded = listOf("主食", "烧烤", "饮品", "套餐", "凉菜")

    private fun open() = app.openFromMain(R.string.menu_category, MainDestination.CategoryManagement.route)

    /**
     * Top edge, in root coordinates, of the first node showing this text. A smaller value means
     * the node sits higher on the screen.
     */
    private fun y(text: String) = app.onAllNodes(hasText(text))[0].fetchSemanticsNode().boundsInRoot.top

    /**
     * Sorts the starting names by their shown top edge, so the result equals seeded only when the
     * screen lists them in the same order.
     */
    private fun shownOrder() = seeded.sortedBy { y(it) }

    /**
     * Locks the store as every other store access in these tests does, so the read cannot
     * interleave with the server's writes.
     */
    private fun stored() = synchronized(server.server.store) { server.server.store.categories.names() }

    @Test
    fun listShowsTheSeededCategoriesInOrder() {
        open()
        seeded.forEach { app.shown(it) }
        assertEquals(seeded, shownOrder())
    }

    @Test
    fun addACategoryAndRefuseTwoBlankNames() {
        open()
        app.tap(app.text(R.string.add_category))
        // Confirming with both names empty must show the prompt and store nothing. The dialog's
        // own confirm is then picked through its dialog ancestor to close it.
        app.tapLast(app.text(R.string.confirm))
        app.shown("请输入分类名称")
        app.onNode(hasText(app.text(R.string.confirm)) and hasAnyAncestor(isDialog())).performClick()
        assertEquals(seeded, stored())

        app.fill("面点", "خېمىر تاماق")
        app.tapLast(app.text(R.string.confirm))
        app.saved("面点")
        // Polls until a row carries both typed names, because the save reaches the server
        // asynchronously.
        server.waitFor(app) { s -> s.categories.any { it.str("name_zh") == "面点" && it.str("name_ug") == "خېمىر تاماق" } }
        assertEquals(seeded + "面点", stored())
    }

    @Test
    fun editACategorysNames() {
        open()
        app.tap("主食")
        app.fill("主食类", "ئاساسلىق")
        app.tapLast(app.text(R.string.confirm))
        app.saved("主食类")
        // Row 1 is the one tapped as 主食. The edit must keep that id and change only its two names.
        server.waitFor(app) { s -> s.categories.find(1)!!.let { it.str("name_zh") == "主食类" && it.str("name_ug") == "ئاساسلىق" } }
    }

    @Test
    fun deleteACategoryAfterConfirmation() {
        open()
        app.tap("凉菜")
        app.tapLast(app.text(R.string.delete))
        app.confirmDelete(R.string.delete_category_message, "凉菜")
        // Row 5 is the 凉菜 tapped above. It must be gone from the store after the confirmed delete.
        server.waitFor(app) { s -> s.categories.find(5) == null }
    }

    @Test
    fun dragAndSaveStoresTheOrderAndLeavingWithoutSavingRestoresIt() {
        open()
        app.shown("主食")
        app.onAllNodes(hasContentDescription(app.text(R.string.sort)))[0].performClick()
        app.dragRow("主食", 1f)
        app.waitFor(5_000) { y("主食") > y("烧烤") }
        app.tap(app.text(R.string.save_sort))
        server.waitFor(app) { s -> s.categories.names() == listOf("烧烤", "主食", "饮品", "套餐", "凉菜") }
        // Waits for the sort button to come back, which shows that sort mode ended after the save,
        // before sort mode is entered again.
        app.waitFor { app.onAllNodes(hasContentDescription(app.text(R.string.sort))).fetchSemanticsNodes().isNotEmpty() }
        app.onAllNodes(hasContentDescription(app.text(R.string.sort)))[0].performClick()
        app.dragRow("烧烤", 1f)
        app.waitFor(5_000) { y("烧烤") > y("主食") }
        // Back without saving must restore 烧烤 above 主食 on screen, stay on the category route and
        // leave the stored order as last saved.
        app.onAllNodes(hasContentDescription(app.text(R.string.back)))[0].performClick()
        app.waitFor(5_000) { y("烧烤") < y("主食") }
        assertEquals(MainDestination.CategoryManagement.route, currentRoute())
        assertEquals(listOf("烧烤", "主食", "饮品", "套餐", "凉菜"), stored())
    }

    /** The server refuses to delete a category that still has dishes: its message shows and the category stays. */
    @Test
    fun aCategoryWithDishesIsNotDeleted() {
        open()
        app.tap("饮品")
        app.tapLast(app.text(R.string.delete))
        // The second delete tap confirms in the dialog. The server then answers with its refusal
        // message.
        app.tapLast(app.text(R.string.delete))
        app.shown("该分类下还有菜品，无法删除")
        assertEquals(seeded, stored())
    }
}
