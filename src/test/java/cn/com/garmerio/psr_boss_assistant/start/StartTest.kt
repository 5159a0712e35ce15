/*
 * Checks where MainActivity goes at start-up against an in-process stub server, with each class
 * setting up its stored state through StubServerRule's flags before launch. The rules run in
 * order: the server and settings are prepared before the compose rule launches the activity, and
 * Koin is stopped after each test. FirstRunTest taps a language label on the splash, then checks
 * the stored language tag, the cleared first-run flag and the window's layout direction. The two
 * later-run classes only wait for the route that a stored login, or its absence, leads to.
 */
package cn.com.garmerio.psr_boss_assistant.start

import android.view.View
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** First run: the splash offers the two languages; the one chosen is kept and Login follows. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(firstRun = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Waits up to 10 s for the label to appear before tapping it, and asserts only once Login is
     * the route, so the choice has been handled by then; for example R.string.uyghur must give the
     * tag "ug" and a right-to-left decor view.
     */
    private fun choose(label: Int, tag: String, layoutDirection: Int) {
        compose.waitFor(10_000) {
            compose.onAllNodes(hasText(compose.activity.getString(label))).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText(compose.activity.getString(label)).performClick()
        compose.waitForRoute(MainDestination.Login.route)

        assertEquals(tag, LocalSettingUtils.currentLanguageTag)
        assertFalse(LocalSettingUtils.getIsFirstRun())
        assertEquals(layoutDirection, compose.activity.window.decorView.layoutDirection)
    }

    @Test
    fun chineseGoesToLogin() = choose(R.string.chinese, "zh", View.LAYOUT_DIRECTION_LTR)

    @Test
    fun uyghurGoesToLoginRightToLeft() = choose(R.string.uyghur, "ug", View.LAYOUT_DIRECTION_RTL)
}

/** Later runs: a stored login goes to Main, none to Login. */
@RunWith(RobolectricTestRunner::class)
class LaterRunLoggedInTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun storedLoginGoesToMain() = compose.waitForRoute(MainDestination.Main.route)
}

@RunWith(RobolectricTestRunner::class)
class LaterRunTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun noLoginGoesToLogin() = compose.waitForRoute(MainDestination.Login.route)
}
