/*
 * Test support: waiting for the app's routes and logging in on the Login screen.
 *   compose.waitForRoute(MainDestination.Login.route)   // after the splash
 *   compose.logInOnScreen()                              // the seeded staff, through the UI
 */
package cn.com.garmerio.psr_boss_assistant.support

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav

/** The route shown, or "" before the navigation host exists. */
fun currentRoute(): String = runCatching { MainNav.currentRoute() }.getOrDefault("")

/** Waits (the splash takes about 4 s) until the app shows the given route. */
fun ComposeTestRule.waitForRoute(route: String, timeoutMillis: Long = 20_000) =
    waitUntil(timeoutMillis) { currentRoute() == route }

/** Types the phone and password into the Login screen's fields and taps the login button. */
fun AndroidComposeTestRule<*, MainActivity>.logInOnScreen(
    phone: String = StubServerRule.PHONE,
    password: String = StubServerRule.PASSWORD,
) {
    waitUntil(20_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
    listOf(phone, password).forEachIndexed { i, text ->
        onAllNodes(hasSetTextAction())[i].performTextClearance()
        if (text.isNotEmpty()) onAllNodes(hasSetTextAction())[i].performTextInput(text)
    }
    onNodeWithText(activity.getString(R.string.login)).performClick()
}
