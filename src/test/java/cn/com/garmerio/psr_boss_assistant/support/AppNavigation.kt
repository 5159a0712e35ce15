/*
 * Test support: waiting for the app's routes and logging in on the Login screen.
 *   compose.waitForRoute(MainDestination.Login.route)   // after the splash
 *   compose.logInOnScreen()                              // the seeded staff, through the UI
 *   compose.waitFor { <condition> }                      // waitUntil that also runs the main looper
 */
package cn.com.garmerio.psr_boss_assistant.support

import android.os.Looper
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The route shown, or "" before the navigation host exists. */
fun currentRoute(): String = runCatching { MainNav.currentRoute() }.getOrDefault("")

/**
 * Like waitUntil, but also runs the main looper's pending tasks on each check: compose's waitUntil
 * only advances frames, while the app's view models resume on Dispatchers.Main (the main looper).
 */
fun ComposeTestRule.waitFor(timeoutMillis: Long = 20_000, condition: () -> Boolean) = try {
    waitUntil(timeoutMillis) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }
} catch (e: ComposeTimeoutException) {
    // What the screen showed when the wait ran out, in the test's report.
    println("Timed out on route ${currentRoute()}, last toast ${ShadowToast.getTextOfLatestToast()}:\n" + onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
    throw e
}

/** Waits (the splash takes about 4 s) until the app shows the given route. */
fun ComposeTestRule.waitForRoute(route: String, timeoutMillis: Long = 20_000) =
    waitFor(timeoutMillis) { currentRoute() == route }

/** Types the phone and password into the Login screen's fields and taps the login button. */
fun AndroidComposeTestRule<*, MainActivity>.logInOnScreen(
    phone: String = StubServerRule.PHONE,
    password: String = StubServerRule.PASSWORD,
) {
    waitFor { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
    listOf(phone, password).forEachIndexed { i, text ->
        onAllNodes(hasSetTextAction())[i].performTextClearance()
        if (text.isNotEmpty()) onAllNodes(hasSetTextAction())[i].performTextInput(text)
    }
    onNodeWithText(activity.getString(R.string.login)).performClick()
}
