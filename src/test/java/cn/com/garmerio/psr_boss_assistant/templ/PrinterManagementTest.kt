/*
 * Drives the printer screens end to end under Robolectric. Each test opens the printer list from
 * Main, acts on the Compose UI through the shared helpers, then checks both what the screen shows
 * and what the server rule's store holds, reading the store under its lock. The rule orders make
 * Koin stop first, then the logged-in server start, and only then the activity launch against it.
 * Refused saves are checked through ShadowToast, whose latest toast may carry its text in its view
 * rather than as plain text.
 */
package cn.com.garmerio.psr_boss_assistant.templ

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.currentRoute
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.tables.fill
import cn.com.garmerio.psr_boss_assistant.tables.gone
import cn.com.garmerio.psr_boss_assistant.tables.openFromMain
import cn.com.garmerio.psr_boss_assistant.tables.shown
import cn.com.garmerio.psr_boss_assistant.tables.tap
import cn.com.garmerio.psr_boss_assistant.tables.tapLast
import cn.com.garmerio.psr_boss_assistant.tables.waitFor
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.bool
import stubserver.find
import stubserver.int
import stubserver.str

/**
 * Printers 1 后厨云打印机 (cloud, foods 101–203), 2 饮品打印机 (local, foods 301, 302), 3 划菜台打印机 (local, no foods).
 */
@RunWith(RobolectricTestRunner::class)
class PrinterManagementTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    private fun open() {
        app.openFromMain(R.string.menu_printer, MainDestination.PrinterList.route)
        app.shown("后厨云打印机")
    }

    /**
     * Waits up to 10 s for a single node whose texts include both the name and the count. This
     * ties the count to that printer's card rather than to any text on screen.
     */
    private fun card(name: String, count: String) =
        app.waitFor(10_000) { app.onAllNodes(hasText(name) and hasText(count)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Walks the view tree depth first and collects the text of each TextView leaf. A ViewGroup
     * adds only its children's texts, and any other view or null adds nothing.
     */
    private fun texts(v: View?): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * Only the latest toast is checked, so an earlier toast that was replaced no longer matches.
     * It matches when its plain text equals `text` or when any TextView in its view shows `text`.
     */
    private fun toast(text: String) = app.waitFor(5_000) {
        val t = ShadowToast.getLatestToast()
        t != null && (ShadowToast.getTextOfLatestToast() == text || text in texts(@Suppress("DEPRECATION") t.view))
    }

    private fun store() = server.server.store

    @Test
    fun listShowsCloudAndLocalPrintersWithTheirDishCounts() {
        open()
        // The cloud tab is shown first. Its card's 6 is the number of dishes bound to printer 1,
        // and local printers stay hidden until their tab is tapped.
        card("后厨云打印机", "6")
        app.gone("饮品打印机")
        // The tab label carries the local count: printers 2 and 3.
        app.tap("本地打印 (2)")
        card("饮品打印机", "2")
        app.shown("划菜台打印机")
        app.gone("后厨云打印机")
    }

    @Test
    fun addACloudAndALocalPrinterIsStored() {
        open()
        app.tap("＋")
        app.waitForRoute(MainDestination.PrinterEdit.route)
        // The fields are filled in order: the first name, the second name, then the serial number.
        // The server records the choices 划菜台 as printer_type 2, 中文 as language_type 2 and 80mm as
        // printer_size 80.
        app.fill("前台云打印", "ئالدى", "GP-CLOUD-0009")
        app.tap("划菜台")
        app.tap("中文")
        app.tap("80mm")
        app.tap("保存打印机")
        app.waitForRoute(MainDestination.PrinterList.route)
        app.shown("前台云打印")
        server.waitFor(app) { s ->
            s.printers.any {
                it.str("serial_number") == "GP-CLOUD-0009" && it.bool("is_net_printer") && it.int("printer_type") == 2 &&
                    it.int("language_type") == 2 && it.int("printer_size") == 80
            }
        }

        app.tap("本地打印 (2)")
        app.tap("＋")
        app.waitForRoute(MainDestination.PrinterEdit.route)
        app.tap("本地打印")
        // After switching to 本地打印 the form has four fields: two names, then IP and port. No size
        // is tapped, so the stored printer_size 58 is the form's default.
        app.fill("凉菜打印", "سوغۇق", "192.168.1.50", "9200")
        app.tap("保存打印机")
        app.waitForRoute(MainDestination.PrinterList.route)
        server.waitFor(app) { s ->
            s.printers.any { it.str("ip") == "192.168.1.50" && it.int("port") == 9200 && !it.bool("is_net_printer") && it.int("printer_size") == 58 }
        }
    }

    /** PrinterEditViewModel's checks: a name, then the SN of a cloud printer or the IP of a local one. */
    @Test
    fun saveIsRefusedWithTheEditChecksMessages() {
        open()
        app.tap("＋")
        app.waitForRoute(MainDestination.PrinterEdit.route)
        app.tap("保存打印机")
        toast("请填写打印机名称")
        // The first name stays empty, yet the next refusal is about the SN. So the name check is
        // met by the second name field alone.
        app.fill("", "ئالدى")
        app.tap("保存打印机")
        toast("请填写云打印机 SN")
        app.tap("本地打印")
        app.tap("保存打印机")
        toast("请填写内网 IP 地址")
        assertEquals(MainDestination.PrinterEdit.route, currentRoute())
        // The store still holds only the three seeded printers, so no refused save reached the
        // server.
        assertEquals(3, synchronized(store()) { store().printers.size })
    }

    @Test
    fun editAPrinterLoadsItsValuesAndStoresTheChange() {
        open()
        // The first edit button is printer 1's, because the cloud list is the one shown.
        app.tap(app.activity.getString(R.string.edit))
        app.waitForRoute(MainDestination.PrinterEdit.route)
        listOf("后厨云打印机", "GP-CLOUD-0001").forEach { app.shown(it) }
        app.fill("后厨一号")
        app.tap("保存打印机")
        app.waitForRoute(MainDestination.PrinterList.route)
        card("后厨一号", "6")
        // The serial number is unchanged, so an edit keeps the fields it did not replace.
        server.waitFor(app) { s -> s.printers.find(1)!!.let { it.str("name_zh") == "后厨一号" && it.str("serial_number") == "GP-CLOUD-0001" } }
    }

    @Test
    fun deleteAPrinterWithoutDishesAndUnbindAndDeleteOneWithDishes() {
        open()
        app.tap("本地打印 (2)")
        app.shown("划菜台打印机")
        // Local cards by id, highest first: 3 划菜台打印机, then 2 饮品打印机.
        val trash = hasContentDescription("删除") and hasClickAction()
        app.onAllNodes(trash)[0].performClick()
        // The dialog's 删除 button is picked over other nodes with that text.
        app.tapLast("删除")
        app.gone("划菜台打印机")
        server.waitFor(app) { s -> s.printers.find(3) == null }

        // With printer 3 gone, the first trash icon is printer 2's. Printer 2 has dishes bound, so
        // a plain delete is refused and unbinding is offered.
        app.onAllNodes(trash)[0].performClick()
        app.shown("无法直接删除")
        app.tapLast("一键解绑并删除")
        app.gone("饮品打印机")
        server.waitFor(app) { s -> s.printers.find(2) == null && s.printerFoods[2L] == null }
    }

    @Test
    fun bindDishesStoresTheSetAndTheListCountFollows() {
        open()
        app.tap("后厨云打印机")
        app.waitForRoute(MainDestination.PrinterBind.route)
        // The save label counts the dishes bound to printer 1: 6.
        app.shown("保存绑定（6 道菜）")
        // The first checked circle is 主食's whole-category check (手抓饭, 拉条子, 大盘鸡 all bound).
        app.onAllNodes(hasClickAction() and hasText("✓"))[0].performClick()
        // Unchecking the category drops its three dishes: 6 − 3 = 3.
        app.shown("保存绑定（3 道菜）")
        app.onNode(hasScrollAction()).performScrollToNode(hasText("奶茶"))
        // 奶茶 is already bound to one other printer, which the row notes without blocking the
        // choice.
        app.shown("已绑其他 1 台")
        app.tap("奶茶")
        app.tap("保存绑定（4 道菜）")
        app.waitForRoute(MainDestination.PrinterList.route)
        card("后厨云打印机", "4")
        // The three remaining dishes plus 奶茶's 301 give 3 + 1 = 4, matching the card count.
        server.waitFor(app) { s -> s.printerFoods[1L] == setOf(201L, 202L, 203L, 301L) }
    }
}
