/*
 * Drives the Settings tab of MainActivity under Robolectric against a stub server that starts
 * logged in. Each test reaches Main, switches to the settings tab and opens one row. It then
 * checks what the screen shows, the staff record in the server's store, LocalSettingUtils, or the
 * intent the activity started. The password tests share the store: they change staff 1 through the
 * UI and read it back from the store. SettingsRtlTest hosts SettingsScreen alone with its own
 * SettingsViewModel in a bare compose rule, so no activity and no stub server are involved there.
 */
package cn.com.garmerio.psr_boss_assistant.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.logInOnScreen
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.screens.SettingsScreen
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import cn.com.garmerio.psr_boss_assistant.vm.SettingsContract
import cn.com.garmerio.psr_boss_assistant.vm.SettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.find
import stubserver.str

/** The Settings tab of Main, logged in as the seeded owner. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * Lower orders wrap higher ones. StopKoinRule is outermost, and the stub server, with its
     * stored login from loggedIn = true, is up before the compose rule launches MainActivity.
     */
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Strings are resolved through the activity, so expected texts follow the locale the app is
     * showing.
     */
    private fun text(res: Int) = compose.activity.getString(res)

    /** Opens the Settings tab and taps the row with this title. */
    private fun openRow(title: Int) {
        // tab() and waitShown work on the Main screen, so its route must be reached first.
        compose.waitForRoute(MainDestination.Main.route)
        compose.tab(R.string.settings)
        compose.waitShown(text(title))
        // Scrolling first lets rows lower in the settings list be clicked as well.
        compose.onNodeWithText(text(title)).performScrollTo().performClick()
    }

    private fun changePassword(old: String, new: String, confirm: String) {
        // Fields are filled by index, so the wait makes sure all three fields exist before the
        // replacements start. Index 0 is taken as old, 1 as new and 2 as confirm.
        compose.waitFor(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 3 }
        listOf(old, new, confirm).forEachIndexed { i, value ->
            compose.onAllNodes(hasSetTextAction())[i].performTextReplacement(value)
        }
        // Save is pressed whatever the values are; the caller checks the resulting error or
        // navigation.
        compose.onNodeWithText(text(R.string.save)).performClick()
    }

    @Test
    fun profileShowsStaffNameAndPhone() {
        compose.waitForRoute(MainDestination.Main.route)
        compose.tab(R.string.settings)
        // This is the seeded owner's name; the phone that follows is the seeded one from
        // StubServerRule.
        compose.waitShown("老板")
        compose.waitShown(StubServerRule.PHONE)
    }

    @Test
    fun languageUyghurAppliesRightToLeft() {
        openRow(R.string.language_preference)
        compose.waitShown(text(R.string.chinese))
        compose.onNodeWithText(text(R.string.uyghur)).performClick()
        // The wait polls for up to 20 s for the Uyghur title. runCatching turns a query that
        // throws during the language switch into false, so polling goes on.
        compose.waitFor(20_000) {
            runCatching { compose.onAllNodes(hasText("تەڭشەك")).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)
        }
        assertEquals("ug", LocalSettingUtils.currentLanguageTag)
        // The first child of the content frame carries the layout direction applied to the whole
        // UI.
        val content = compose.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        assertEquals(View.LAYOUT_DIRECTION_RTL, content.layoutDirection)
    }

    @Test
    fun changePasswordIsStoredAndLogsInAgain() {
        openRow(R.string.change_Password)
        // The old password is the seeded one, and the new one matches its confirmation, so every
        // check passes. On success the app returns to Login.
        changePassword(StubServerRule.PASSWORD, "abc12345", "abc12345")
        compose.waitForRoute(MainDestination.Login.route)
        // Staff 1 is the logged-in owner; the server keeps the new value as a plain string under
        // "password".
        assertEquals("abc12345", server.store.staff.find(1L)!!.str("password"))
        // Logging in again with the new value shows that the app and the server both accept it.
        compose.logInOnScreen(password = "abc12345")
        compose.waitForRoute(MainDestination.Main.route)
    }

    @Test
    fun changePasswordRejectsBadInput() {
        openRow(R.string.change_Password)
        // Each Triple is old, new and confirm, paired with the error it must raise. "12345" is one
        // character short of six, and 33 "a"s is one over 32. In " 123456" against "123456 ", the
        // test expects same-as-old and not a mismatch, so the values are compared trimmed.
        // "654321" passes every format check and is refused only because it differs from the
        // stored password.
        listOf(
            Triple("", "", "") to R.string.error_old_password_empty,
            Triple("12345", "abcdef", "abcdef") to R.string.error_old_password_too_short,
            Triple("123456", "", "") to R.string.error_new_password_empty,
            Triple("123456", "abc", "abc") to R.string.error_new_password_too_short,
            Triple("123456", "a".repeat(33), "a".repeat(33)) to R.string.error_new_password_too_long,
            Triple("123456", "abcdef", "abcdeg") to R.string.error_password_not_match,
            Triple("123456", " 123456", "123456 ") to R.string.error_new_password_same_as_old,
            Triple("654321", "abcdef", "abcdef") to R.string.error_old_password_wrong,
        ).forEach { (input, error) ->
            changePassword(input.first, input.second, input.third)
            // Each error has to appear and then be dismissed before the next row, so no dialog
            // from an earlier row covers the form.
            compose.waitShown(text(error))
            compose.onNodeWithText(text(R.string.confirm)).performClick()
            compose.waitFor(5_000) { compose.onAllNodes(hasText(text(error))).fetchSemanticsNodes().isEmpty() }
        }
        // None of the rejected attempts changed staff 1's stored password.
        assertEquals(StubServerRule.PASSWORD, server.store.staff.find(1L)!!.str("password"))
    }

    @Test
    fun customerServiceDials() {
        openRow(R.string.contact_customer_service)
        // The dialog shows the number formatted into the customer_service_phone string.
        compose.waitShown(compose.activity.getString(R.string.customer_service_phone, "13900000000"))
        compose.onNodeWithText(text(R.string.dial)).performClick()
        // Robolectric records started intents instead of launching them. peekNextStartedActivity
        // polls without consuming, and nextStartedActivity then takes the intent.
        compose.waitFor(5_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val dial = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The intent carries the number as a tel: URI, and ACTION_DIAL only opens the dialer with
        // it.
        assertEquals("tel:13900000000", dial.dataString)
    }

    @Test
    fun aboutUsShowsCompany() {
        openRow(R.string.about_us)
        // The company, phone and address are the seeded merchant's, fetched by Main's load; the
        // version is the installed app's.
        listOf("代理商", "1.0.0", "13900000000", "解放路 88 号", text(R.string.about_us_description))
            .forEach { compose.waitShown(it) }
        compose.onNodeWithText(text(R.string.got_it)).performClick()
        // The dialog counts as closed once the company name is gone from the tree.
        compose.waitFor(5_000) { compose.onAllNodes(hasText("代理商")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun safeExitLogsOut() {
        openRow(R.string.safe_exit)
        compose.waitShown(text(R.string.safe_exit_message))
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        compose.waitForRoute(MainDestination.Login.route)
        // Confirming the exit clears both the login flag and the stored staff info as well as
        // going to Login.
        assertFalse(LocalSettingUtils.loginStatus)
        assertFalse(LocalSettingUtils.hasStaffInfo())
    }
}

/** SetRtl has no control on the page: sent to the view model, it mirrors the settings card. */
@RunWith(RobolectricTestRunner::class)
class SettingsRtlTest {
    /**
     * Only Koin is stopped here; this class has no stub server rule.
     */
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun setRtlMirrorsTheRows() {
        // The view model is built directly, so the test can send it intents and read its state.
        val model = SettingsViewModel()
        compose.setContent { SettingsScreen(model = model) }
        compose.waitForIdle()
        // The unmerged tree gives the text node its own bounds, rather than those of a clickable
        // row that merges it.
        val row = compose.onNodeWithText("语言设置", useUnmergedTree = true)
        // The left edge is captured under the default direction, so the same node can be measured
        // again after mirroring.
        val ltrLeft = row.fetchSemanticsNode().boundsInRoot.left
        model.setIntent(SettingsContract.Intent.SetRtl(true))
        // The wait is for the state to report isRtl. waitForIdle then lets the recomposition in
        // the new direction finish before the bounds are read.
        compose.waitFor(5_000) { model.container.stateFlow.value.isRtl }
        compose.waitForIdle()
        assertTrue(row.fetchSemanticsNode().boundsInRoot.left < ltrLeft)
    }
}
