/*
 * Covers login, login-only view-model intents and the handling of an unauthorized reply, all under
 * Robolectric against a stub server. LoginTest starts logged out, types credentials with
 * logInOnScreen, and checks the route, LocalSettingUtils and the server's token table.
 * LoginIntentsTest has no activity: it sends LoginViewModel intents and polls its state flow while
 * idling the main looper. UnauthorizedTest starts logged in, empties the server's tokens and
 * checks that the next request clears the login and relaunches MainActivity. The test thread
 * changes the server's store inside synchronized(server.store).
 */
package cn.com.garmerio.psr_boss_assistant.login

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import cn.com.garmerio.psr_boss_assistant.network.repo.StaffRepo
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.currentRoute
import cn.com.garmerio.psr_boss_assistant.support.logInOnScreen
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import cn.com.garmerio.psr_boss_assistant.vm.LoginContract
import cn.com.garmerio.psr_boss_assistant.vm.LoginViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.find
import stubserver.put
import stubserver.without

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Rule order puts the server up before the activity starts. StubServerRule() is not logged in
     * here, so the app opens on Login.
     */
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun seededStaffLogsInOnTheScreenAndGoesToMain() {
        compose.waitForRoute(MainDestination.Login.route)
        compose.logInOnScreen()
        compose.waitForRoute(MainDestination.Main.route)

        assertTrue(LocalSettingUtils.loginStatus)
        val staff = LocalSettingUtils.staffInfo
        assertEquals(StubServerRule.PHONE, staff.phone)
        assertEquals(1L, staff.id)
        // The server answers only requests that carry this staff's Staff-Id, Merchant-Id and token.
        assertEquals(staff.id, server.store.tokens[staff.token])
        // A direct repo call with the stored login returns all three seeded staff, so the stored
        // credentials are accepted.
        assertEquals(3, runBlocking { StaffRepo.getStaffs().first() }.getOrThrow().size)
    }

    @Test
    fun loginErrorsShowTheirMessageAndDoNotLogIn() {
        compose.waitForRoute(MainDestination.Login.route)
        // shows() logs in with the given values and waits up to 10 s for the message. With toast
        // set it reads the latest toast's text; otherwise it looks for a node with that text.
        fun shows(phone: String, password: String, message: String, toast: Boolean = false) {
            compose.logInOnScreen(phone, password)
            compose.waitFor(10_000) {
                if (toast) latestToastText() == message
                else compose.onAllNodes(hasText(message)).fetchSemanticsNodes().isNotEmpty()
            }
        }
        // The cases run in order: a blank phone, a five-digit phone, a five-character password,
        // and finally a six-character password the server refuses. The last two come back as
        // toasts.
        shows("", StubServerRule.PASSWORD, "手机号或密码不能为空")
        shows("12345", StubServerRule.PASSWORD, "手机号无效")
        shows(StubServerRule.PHONE, "12345", "密码不能少于6位字符", toast = true)
        shows(StubServerRule.PHONE, "000000", "手机号或密码错误", toast = true)
        // A reply that the app cannot use (no merchant) carries no error code.
        synchronized(server.store) { server.store.staff.put(server.store.staff.find(1L)!!.without("merchant_id")) }
        shows(StubServerRule.PHONE, StubServerRule.PASSWORD, "未知错误", toast = true)

        // After all five failures the app has stored no login and is still on the Login route.
        assertFalse(LocalSettingUtils.loginStatus)
        assertFalse(LocalSettingUtils.hasStaffInfo())
        assertEquals(MainDestination.Login.route, currentRoute())
    }

    /** blankj's ToastUtils shows its text in its own toast view. */
    private fun latestToastText() =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}

/** The LoginViewModel intents that no screen sends yet, through the view model. */
@RunWith(RobolectricTestRunner::class)
class LoginIntentsTest {
    /**
     * No compose rule is used; the view model runs without an activity against a logged-in server.
     */
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)

    /**
     * Polls the state flow for up to 10 s. If time runs out, the assertion fails and its message
     * shows the last state.
     */
    private fun LoginViewModel.await(condition: (LoginContract.State) -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!condition(container.stateFlow.value)) {
            assertTrue("state: ${container.stateFlow.value}", System.currentTimeMillis() < until)
            // Robolectric's main looper runs posted work only when idled, so each round lets the
            // view model's main-thread updates land.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun staffListIsFetchedAPickedStaffFillsThePhoneAndTheLanguageToggles() {
        val model = LoginViewModel()
        model.setIntent(LoginContract.Intent.CheckStaffInfo)
        model.setIntent(LoginContract.Intent.LoadStaffs)
        model.await { it.staffs.size == 3 }

        // Index 1 picks the second of the three fetched staff, the seeded one with phone
        // 13800000002. Selecting a staff also leaves the password empty.
        model.setIntent(LoginContract.Intent.OnStaffSelected(1))
        model.await { it.staffPhone == "13800000002" && it.staffPassword.isEmpty() }

        // SwitchLanguage toggles between "zh" and "ug", so a second switch returns to "zh".
        model.setIntent(LoginContract.Intent.SwitchLanguage)
        model.await { LocalSettingUtils.currentLanguageTag == "ug" }
        model.setIntent(LoginContract.Intent.SwitchLanguage)
        model.await { LocalSettingUtils.currentLanguageTag == "zh" }
    }
}

/** A request answered 401 clears the stored login and relaunches the app. */
@RunWith(RobolectricTestRunner::class)
class UnauthorizedTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun unauthorizedReplyClearsTheLoginAndRelaunches() {
        compose.waitForRoute(MainDestination.Main.route)
        // With the token table empty, the token the app holds is unknown to the server, and the
        // next request is answered 401.
        synchronized(server.store) { server.store.tokens.clear() }

        // Both a thrown call and a non-success Result pass this check.
        assertTrue(runCatching { runBlocking { StaffRepo.getStaffs().first() } }.getOrNull()?.isSuccess != true)
        assertFalse(LocalSettingUtils.loginStatus)
        assertFalse(LocalSettingUtils.hasStaffInfo())
        val app = compose.activity.application
        // The sequence drains every recorded start on the application until nextStartedActivity
        // gives null, and keeps the last one, the relaunch. last() throws if nothing was started.
        val relaunch = generateSequence { shadowOf(app).nextStartedActivity }.last()
        assertEquals(MainActivity::class.java.name, relaunch.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK clears the current task, so the relaunched MainActivity starts
        // in a fresh task.
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
