/*
 * Tests the merchant-setting and business-hours screens reached from the Settings tab, on a tall
 * Robolectric screen against a logged-in stub server. openRow waits for Main, opens the settings
 * tab, taps a row and waits for the destination route. openMerchantSetting then switches on the
 * recharge password so that both password fields exist. The tests read back the server store's
 * setting record and cutHour after the app saves, and they read toasts through ShadowToast.
 */
package cn.com.garmerio.psr_boss_assistant.staff

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.home.tab
import cn.com.garmerio.psr_boss_assistant.home.waitShown
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.currentRoute
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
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
import stubserver.bool
import stubserver.str
import stubserver.with

/** Settings → 商户设置 and 营业时间 (seed: create-member password on "888888", recharge password off, cut hour 4). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MerchantSettingTest {
    /**
     * Rule order puts the logged-in server up before MainActivity launches, so the app opens on
     * Main.
     */
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private fun text(res: Int) = compose.activity.getString(res)

    private fun openRow(title: Int, route: String) {
        compose.waitForRoute(MainDestination.Main.route)
        compose.tab(R.string.settings)
        compose.waitShown(text(title))
        compose.onNodeWithText(text(title)).performScrollTo().performClick()
        // Waiting for the route confirms the navigation before the caller looks for the screen's
        // contents.
        compose.waitForRoute(route)
    }

    /**
     * Waits, with waitFor's default timeout, until the latest toast's text equals the message.
     */
    private fun toast(message: String) = compose.waitFor { ShadowToast.getTextOfLatestToast() == message }

    private fun openMerchantSetting() {
        openRow(R.string.merchant_setting, MainDestination.MerchantSetting.route)
        compose.waitShown(text(R.string.enable_recharge_password))
        // The seed has the create-member password on and the recharge password off, so one field
        // shows at first. Tapping toggle 1, the recharge switch, adds its field, and the count
        // becomes 2.
        compose.waitFor(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 1 }
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.waitFor(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
    }

    /**
     * Save is scrolled into view because it may sit below the fields.
     */
    private fun save() = compose.onNodeWithText(text(R.string.save)).performScrollTo().performClick()

    @Test
    fun merchantPasswordsAreStored() {
        openMerchantSetting()
        // Field 0 is the create-member password and field 1 is the recharge password added by
        // openMerchantSetting.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("123456")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("654321")
        save()
        toast(text(R.string.save_success))
        val stored = server.store.setting
        assertTrue(stored.bool("enable_create_member_password"))
        assertEquals("123456", stored.str("create_member_password"))
        assertTrue(stored.bool("enable_recharge_password"))
        assertEquals("654321", stored.str("recharge_password"))
    }

    @Test
    fun emptyPasswordIsRefusedAndFailedSaveShowsError() {
        openMerchantSetting()
        save()
        toast(text(R.string.error_recharge_password_empty))
        // The refused save stored nothing, so the recharge flag is still off, as seeded.
        assertTrue(!server.store.setting.bool("enable_recharge_password"))
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("654321")
        server.store.setting = server.store.setting.with("id" to 99)   // the app's PUT merchant-setting/1 now fails
        save()
        toast(text(R.string.error_save_setting_failed))
    }

    @Test
    fun cutHourIsStoredAndTheSameHourSendsNothing() {
        openRow(R.string.business_hours, MainDestination.BusinessHours.route)
        // The seeded cut hour 4 shows as 04:00.
        compose.waitShown("04:00")
        // Picking the hour already shown opens no dialog and sends nothing.
        server.store.cutHour = 7
        compose.onNodeWithText("04:00").performClick()
        // Opening the picker adds a second "04:00" node in the popup, so a count of 2 means it is
        // open.
        compose.waitFor(5_000) { compose.onAllNodes(hasText("04:00")).fetchSemanticsNodes().size == 2 }
        // The popup's entry is picked, not the field that opened it.
        compose.onNode(hasText("04:00") and hasAnyAncestor(isPopup())).performClick()
        // One node again means the popup closed; the hint is still there once.
        compose.waitFor(5_000) { compose.onAllNodes(hasText("04:00")).fetchSemanticsNodes().size == 1 }
        assertTrue(compose.onAllNodes(hasText(text(R.string.business_day_cut_hour_hint))).fetchSemanticsNodes().size == 1)
        assertEquals(7, server.store.cutHour)
        // Another hour, confirmed, is stored and the screen goes back.
        compose.onNodeWithText("04:00").performClick()
        compose.waitShown("06:00")
        compose.onNode(hasText("06:00") and hasAnyAncestor(isPopup())).performClick()
        // Picking a different hour brings up a dialog confirmed with the platform's OK string.
        compose.waitShown(compose.activity.getString(android.R.string.ok))
        compose.onNodeWithText(compose.activity.getString(android.R.string.ok)).performClick()
        // The new hour reaches the store first, and the screen then leaves BusinessHours.
        compose.waitFor { server.store.cutHour == 6 }
        compose.waitFor { currentRoute() != MainDestination.BusinessHours.route }
    }
}
