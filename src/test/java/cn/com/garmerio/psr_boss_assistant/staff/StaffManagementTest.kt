package cn.com.garmerio.psr_boss_assistant.staff

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private fun text(res: Int) = compose.activity.getString(res)
    private fun areas(names: String) = text(R.string.staff_areas) + "\uFF1A" + names

    private fun openStaff() {
        compose.waitForRoute(MainDestination.Main.route)
        compose.tab(R.string.settings)
        compose.waitShown(text(R.string.staff_management))
        compose.onNodeWithText(text(R.string.staff_management)).performScrollTo().performClick()
        compose.waitForRoute(MainDestination.StaffManagement.route)
        compose.waitShown(areas("大厅、包厢"))
    }

    private fun type(tag: String, value: String) = compose.onNodeWithTag(tag).performTextReplacement(value)
    private fun save() = compose.onNodeWithTag("staff_save").performClick()
    private fun loginWorks(phone: String, password: String) =
        runBlocking { StaffRepo.login(phone, password).first() }.isSuccess

    /** Shows the error dialog's message, then closes it. */
    private fun expectError(message: String) {
        compose.waitShown(message)
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(message)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun listShowsStaffWithAreas() {
        openStaff()
        listOf("老板", "收银员", "服务员", "13800000002", areas("大厅"), areas("大厅、包厢、露台")).forEach { compose.waitShown(it) }
    }


    @Test
    fun editStaffAndAreasIsStored() {
        openStaff()
        compose.onNodeWithText("收银员").performClick()
        compose.waitShown(text(R.string.edit_staff))
        type("staff_name_zh", "收银主管")
        compose.onNodeWithTag("staff_can_gift").performClick()
        compose.onNodeWithTag("staff_area_2").performScrollTo().performClick()
        save()
        compose.waitFor { server.store.staff.find(2L)!!.str("name_zh") == "收银主管" }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text(R.string.edit_staff))).fetchSemanticsNodes().isEmpty() }
        compose.waitShown("收银主管")
        val stored = server.store.staff.find(2L)!!
        assertEquals("收银主管", stored.str("name_zh"))
        assertEquals(1L, stored.long("can_gift_food"))
        compose.waitFor { server.store.staffAreas[2L] == listOf(1L, 2L) }
    }


}
