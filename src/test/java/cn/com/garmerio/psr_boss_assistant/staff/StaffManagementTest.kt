/*
 * Tests the staff-management screen reached from the Settings tab against a logged-in stub server
 * seeded with three staff. openStaff navigates there and waits for a card's area line. Forms are
 * filled through test tags, and errors are seen and dismissed through expectError. Each test
 * checks the server's staff records and staffAreas map after the app saves. Some tests also call
 * StaffRepo.login directly to prove that a new or reset password works.
 */
package cn.com.garmerio.psr_boss_assistant.staff

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.home.tab
import cn.com.garmerio.psr_boss_assistant.home.waitShown
import cn.com.garmerio.psr_boss_assistant.network.repo.StaffRepo
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.find
import stubserver.long
import stubserver.str

/** Settings → 员工管理, logged in as the seeded owner (staff 1 大厅/包厢/露台, 2 收银员 大厅, 3 服务员 大厅/包厢). */
@RunWith(RobolectricTestRunner::class)
class StaffManagementTest {
    /**
     * Rule order puts the logged-in server up before MainActivity launches, so the app opens on
     * Main.
     */
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private fun text(res: Int) = compose.activity.getString(res)
    /**
     * Builds a card's area line: the label, a full-width colon (U+FF1A), then the names joined as
     * the card shows them.
     */
    private fun areas(names: String) = text(R.string.staff_areas) + "\uFF1A" + names

    private fun openStaff() {
        compose.waitForRoute(MainDestination.Main.route)
        compose.tab(R.string.settings)
        compose.waitShown(text(R.string.staff_management))
        compose.onNodeWithText(text(R.string.staff_management)).performScrollTo().performClick()
        compose.waitForRoute(MainDestination.StaffManagement.route)
        // This is staff 3's area line, so seeing it means the list has loaded.
        compose.waitShown(areas("大厅、包厢"))
    }

    /** Opens a staff card's editor; the third card may sit under the floating add button of the small screen. */
    private fun openCard(name: String) = compose.onNodeWithText(name).performSemanticsAction(SemanticsActions.OnClick)
    private fun type(tag: String, value: String) = compose.onNodeWithTag(tag).performTextReplacement(value)
    private fun save() = compose.onNodeWithTag("staff_save").performClick()
    /**
     * Logs in through the repo without the UI and reports whether the first emitted Result is a
     * success.
     */
    private fun loginWorks(phone: String, password: String) =
        runBlocking { StaffRepo.login(phone, password).first() }.isSuccess

    /** Shows the error dialog's message, then closes it. */
    private fun expectError(message: String) {
        compose.waitShown(message)
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        // The dialog must be gone before the next input, or it would cover the form.
        compose.waitFor(5_000) { compose.onAllNodes(hasText(message)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun listShowsStaffWithAreas() {
        openStaff()
        // "13800000002" is staff 2's phone. The two area lines are staff 2's single area and staff
        // 1's three areas.
        listOf("老板", "收银员", "服务员", "13800000002", areas("大厅"), areas("大厅、包厢、露台")).forEach { compose.waitShown(it) }
    }

    @Test
    fun addStaffIsStoredWithAreasAndLogsIn() {
        openStaff()
        compose.onNodeWithText(text(R.string.add_staff)).performClick()
        compose.waitShown(text(R.string.add_staff_title))
        // Each row fills the four tagged fields in zip order and names the error expected.
        // "1390000000" has ten digits, "abc12" has five characters, and 33 "a"s is one over 32.
        listOf(
            listOf("", "", "", "") to "请输入员工姓名",
            listOf("厨师", "", "", "") to "请输入手机号",
            listOf("厨师", "", "1390000000", "") to "手机号无效",
            listOf("厨师", "", "13900000009", "") to "请输入密码",
            listOf("厨师", "", "13900000009", "abc12") to "密码不能少于6位",
            listOf("厨师", "", "13900000009", "a".repeat(33)) to "密码不能超过32位",
        ).forEach { (input, message) ->
            listOf("staff_name_zh", "staff_name_ug", "staff_phone", "staff_password").zip(input).forEach { (t, v) -> type(t, v) }
            save()
            expectError(message)
        }
        // The staff count is taken here, so exactly one new record can be checked after the save.
        val before = server.store.staff.size
        // The fields still hold the last row's name and phone. Adding the Uyghur name and a
        // seven-character password completes the form.
        type("staff_name_ug", "ئاشپەز")
        type("staff_password", "chef123")
        // Only can-return is switched on, and only area 2 is picked.
        compose.onNodeWithTag("staff_can_return").performScrollTo().performClick()
        compose.onNodeWithTag("staff_area_2").performScrollTo().performClick()
        save()
        compose.waitFor { server.store.staff.any { it.str("phone") == "13900000009" } }
        assertEquals(before + 1, server.store.staff.size)
        val stored = server.store.staff.first { it.str("phone") == "13900000009" }
        assertEquals("ئاشپەز", stored.str("name_ug"))
        // The flags are stored as 1 or 0; gift was never touched, so it stays 0.
        assertEquals(1L, stored.long("can_return_food"))
        assertEquals(0L, stored.long("can_gift_food"))
        // Areas are kept per staff id apart from the staff record, and the wait lets them land.
        // Only area 2 was picked.
        compose.waitFor { server.store.staffAreas[stored.long("id")] == listOf(2L) }
        // Area 2 is the second seeded area, so the new card's line shows that one name. Scrolling
        // the list finds the card.
        compose.waitFor { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(areas("包厢"))) }.isSuccess }
        assertTrue(loginWorks("13900000009", "chef123"))
    }

    @Test
    fun editStaffAndAreasIsStored() {
        openStaff()
        // Staff 2 is seeded with area 1 only and with gift off.
        compose.onNodeWithText("收银员").performClick()
        compose.waitShown(text(R.string.edit_staff))
        type("staff_name_zh", "收银主管")
        compose.onNodeWithTag("staff_can_gift").performClick()
        compose.onNodeWithTag("staff_area_2").performScrollTo().performClick()
        save()
        compose.waitFor { server.store.staff.find(2L)!!.str("name_zh") == "收银主管" }
        compose.waitFor(5_000) { compose.onAllNodes(hasText(text(R.string.edit_staff))).fetchSemanticsNodes().isEmpty() }
        compose.waitShown("收银主管")
        val stored = server.store.staff.find(2L)!!
        assertEquals("收银主管", stored.str("name_zh"))
        assertEquals(1L, stored.long("can_gift_food"))
        // The seeded area 1 plus the tapped area 2 gives [1, 2].
        compose.waitFor { server.store.staffAreas[2L] == listOf(1L, 2L) }
    }

    @Test
    fun resetPasswordLogsInWithTheNewOne() {
        openStaff()
        openCard("服务员")
        compose.onNodeWithTag("staff_reset_password").performScrollTo().performClick()
        compose.waitShown(text(R.string.reset_password_title))
        listOf("" to "请输入密码", "abc" to "密码不能少于6位", "a".repeat(33) to "密码不能超过32位").forEach { (pw, message) ->
            type("reset_password_field", pw)
            compose.onNodeWithTag("reset_password_confirm").performClick()
            expectError(message)
        }
        // The spaces around the value are dropped, and the store ends up with "newpass1".
        type("reset_password_field", " newpass1 ")
        compose.onNodeWithTag("reset_password_confirm").performClick()
        compose.waitFor { server.store.staff.find(3L)!!.str("password") == "newpass1" }
        compose.waitFor(5_000) { compose.onAllNodes(hasText(text(R.string.reset_password_title))).fetchSemanticsNodes().isEmpty() }
        // 13800000003 is staff 3's phone; login now works with the reset password.
        assertTrue(loginWorks("13800000003", "newpass1"))
    }

    @Test
    fun deleteStaffAfterConfirmation() {
        openStaff()
        openCard("服务员")
        compose.onNodeWithTag("staff_delete").performScrollTo().performClick()
        // The confirmation message has the staff name formatted into it.
        compose.waitShown(compose.activity.getString(R.string.delete_staff_message, "服务员"))
        compose.onNodeWithText(text(R.string.delete)).performClick()
        compose.waitFor { server.store.staff.find(3L) == null }
        // No node with the name remains, so the card and the editor are both gone.
        compose.waitFor(5_000) { compose.onAllNodes(hasText("服务员")).fetchSemanticsNodes().isEmpty() }
        // Deleting the staff also removes its entry from staffAreas.
        assertNull(server.store.staffAreas[3L])
    }
}
