/*
 * Checks the home screen in two setups: one logs in through the login screen against a fresh
 * server rule, and the other starts logged in. The login test waits for the Main route, today's
 * takings and names, and the locally stored merchant info. The other test builds each menu tile's
 * expected count from sizes in the server's store and waits for a clickable tile that shows both
 * label and count. It also switches the bottom tabs. Two file-level helpers wait up to ten seconds
 * for a text and tap a tab by its label.
 */
package cn.com.garmerio.psr_boss_assistant.home

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.currentRoute
import cn.com.garmerio.psr_boss_assistant.support.logInOnScreen
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home: names and today's takings after a login. */
@RunWith(RobolectricTestRunner::class)
class MainScreenLoginTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeShowsNamesAndTodayTakings() {
        compose.waitForRoute(MainDestination.Login.route)
        compose.logInOnScreen()
        compose.waitForRoute(MainDestination.Main.route)
        // Today's seeded orders still paid: cash 92, WeChat 88, Alipay 98, member 78, gift 10.
        compose.waitShown("¥366.00")
        // The five amounts and the two names must each show. Their sum, 92 + 88 + 98 + 78 + 10, is
        // the 366.00 awaited above.
        listOf("丝路餐厅", "老板", "¥92.00", "¥88.00", "¥98.00", "¥78.00", "¥10.00").forEach { compose.waitShown(it) }
        // Logging in must also store the merchant's Chinese name in local settings.
        assertEquals("丝路餐厅", LocalSettingUtils.merchantInfo.name_zh)
    }
}

/** Home: the menu grid's counts and tabs, already logged in. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A tile matches when one clickable node carries both the label and the count as text, for
     * example the food tile together with the number of stored foods.
     */
    private fun menu(label: Int, count: Int) =
        hasClickAction() and hasText(compose.activity.getString(label)) and hasText(count.toString())

    @Test
    fun menuShowsCountsAndOpensModule() {
        compose.waitForRoute(MainDestination.Main.route)
        // The table tile counts areas, and the remark and attribute tiles each add the sizes of
        // two store lists.
        val counts = mapOf(
            R.string.menu_food to server.store.foods.size,
            R.string.menu_category to server.store.categories.size,
            R.string.menu_table to server.store.areas.size,
            R.string.menu_remark to server.store.foodRemarks.size + server.store.orderRemarks.size,
            R.string.menu_attribute to server.store.specTemplates.size + server.store.flavorTemplates.size,
            R.string.menu_printer to server.store.printers.size,
        )
        // Each tile gets up to ten seconds, because the counts come from the server.
        counts.forEach { (label, count) ->
            compose.waitFor(10_000) { compose.onAllNodes(menu(label, count)).fetchSemanticsNodes().isNotEmpty() }
        }
        // Scrolls to the table tile and taps it, and the area management route must open.
        compose.onNode(menu(R.string.menu_table, counts.getValue(R.string.menu_table))).performScrollTo().performClick()
        compose.waitForRoute(MainDestination.AreaManagement.route)
    }

    @Test
    fun tabsSwitchBetweenHomeStatisticsAndSettings() {
        compose.waitForRoute(MainDestination.Main.route)
        compose.waitShown("丝路餐厅")
        compose.tab(R.string.settings)
        // The settings tab shows the server rule's phone number.
        compose.waitShown(StubServerRule.PHONE)
        compose.tab(R.string.statistics)
        compose.waitShown(compose.activity.getString(R.string.by_date))
        compose.tab(R.string.home)
        compose.waitShown("丝路餐厅")
        assertEquals(MainDestination.Main.route, currentRoute())
    }
}

/** Waits until a node shows exactly this text. */
internal fun ComposeTestRule.waitShown(text: String) =
    waitFor(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/** Taps Main's bottom tab with this label. */
internal fun AndroidComposeTestRule<*, MainActivity>.tab(label: Int) =
    onNode(hasClickAction() and hasText(activity.getString(label))).performClick()
