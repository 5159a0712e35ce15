/*
 * Tests the attribute screen, whose spec and flavour tabs each list templates by name with their
 * values joined by " / ". Each test opens the screen from Main and works through the shared
 * helpers. It then checks the server rule's store under its lock. Spec and flavour templates sit
 * in separate store lists, so tests that change flavour templates also assert that the spec list
 * still holds its two seeded entries.
 */
package cn.com.garmerio.psr_boss_assistant.templ

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.tables.confirmDelete
import cn.com.garmerio.psr_boss_assistant.tables.fill
import cn.com.garmerio.psr_boss_assistant.tables.gone
import cn.com.garmerio.psr_boss_assistant.tables.openFromMain
import cn.com.garmerio.psr_boss_assistant.tables.saved
import cn.com.garmerio.psr_boss_assistant.tables.shown
import cn.com.garmerio.psr_boss_assistant.tables.tap
import cn.com.garmerio.psr_boss_assistant.tables.tapLast
import cn.com.garmerio.psr_boss_assistant.tables.text
import cn.com.garmerio.psr_boss_assistant.tables.waitFor
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.find
import stubserver.list
import stubserver.str

/** Spec templates 份量 [小份,中份,大份], 杯型 [中杯,大杯]; flavour templates 辣度 [不辣,微辣,特辣], 温度 [热,冷]. */
@RunWith(RobolectricTestRunner::class)
class TemplateManagementTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    private fun open() {
        app.openFromMain(R.string.menu_attribute, MainDestination.TemplateManagement.route)
        // The first spec template's values appear on opening, so the spec tab is the default.
        app.shown("小份 / 中份 / 大份")
    }

    @Test
    fun specTabListsSpecTemplatesAndFlavorTabFlavorTemplates() {
        open()
        listOf("份量", "杯型", "中杯 / 大杯").forEach { app.shown(it) }
        app.tap(app.text(R.string.flavor_tab))
        listOf("辣度", "不辣 / 微辣 / 特辣", "温度", "热 / 冷").forEach { app.shown(it) }
        // 份量 disappearing shows the tab switch replaces the list rather than adding to it.
        app.gone("份量")
    }

    @Test
    fun addAndEditASpecTemplateIsStored() {
        open()
        app.tap(app.text(R.string.add))
        // Adding a row before filling gives six fields in this order: the two names, then each
        // row's two value texts. The values are stored as parallel values_zh and values_ug lists.
        app.tap("＋ " + app.text(R.string.add_value_row))
        app.fill("辣度等级", "دەرىجە", "一级", "بىرىنچى", "二级", "ئىككىنچى")
        // The last confirm is the form's own button, drawn over the list.
        app.tapLast(app.text(R.string.confirm))
        app.saved("一级 / 二级")
        server.waitFor(app) { s ->
            s.specTemplates.any {
                it.str("name_ug") == "دەرىجە" && it.list("values_zh") == listOf("一级", "二级") &&
                    it.list("values_ug") == listOf("بىرىنچى", "ئىككىنچى")
            }
        }

        app.tap("杯型")
        // Tapping the card opens its form with the saved values loaded. Only the first three
        // fields are replaced, so the second value 大杯 stays and the list shows 小杯 / 大杯.
        app.fill("杯子", "ئىستاكان", "小杯")
        app.tapLast(app.text(R.string.confirm))
        app.saved("小杯 / 大杯")
        server.waitFor(app) { s -> s.specTemplates.find(2)!!.let { it.str("name_zh") == "杯子" && it.list("values_zh") == listOf("小杯", "大杯") } }
    }

    @Test
    fun addAndEditAFlavorTemplateIsStored() {
        open()
        app.tap(app.text(R.string.flavor_tab))
        app.shown("辣度")
        app.tap(app.text(R.string.add))
        // Without an added row the new flavour form has one value row, so it has four fields.
        app.fill("甜度", "تاتلىق", "少糖", "ئاز شېكەر")
        app.tapLast(app.text(R.string.confirm))
        app.saved("少糖")
        server.waitFor(app) { s -> s.flavorTemplates.any { it.str("name_zh") == "甜度" && it.list("values_ug") == listOf("ئاز شېكەر") } }

        app.tap("温度")
        // Only the first value changes: 热 becomes 常温, and 冷 is kept.
        app.fill("温度", "ھارارەت", "常温")
        app.tapLast(app.text(R.string.confirm))
        app.saved("常温 / 冷")
        server.waitFor(app) { s -> s.flavorTemplates.find(2)!!.list("values_zh") == listOf("常温", "冷") }
        assertEquals(2, synchronized(server.server.store) { server.server.store.specTemplates.size })
    }

    @Test
    fun deleteAfterConfirmationRemovesTheTemplateOfTheKindShown() {
        open()
        app.tap(app.text(R.string.flavor_tab))
        app.tap("温度")
        // Delete in the open template's form leads to a confirm dialog that names the template.
        app.tap(app.text(R.string.delete))
        app.confirmDelete(R.string.delete_template_message, "温度")
        server.waitFor(app) { s -> s.flavorTemplates.find(2) == null }
        assertEquals(2, synchronized(server.server.store) { server.server.store.specTemplates.size })
    }

    /** A refused save is reported with the server's message, not as a success, and stores nothing. */
    @Test
    fun aSaveWithoutNamesShowsTheServersError() {
        open()
        app.tap(app.text(R.string.add))
        // Both names are left empty while a value is given. The form sends this save, and the
        // refusal text 名称不能为空 is the server's message.
        app.fill("", "", "大份")
        app.tapLast(app.text(R.string.confirm))
        app.shown("名称不能为空")
        assertEquals(2, synchronized(server.server.store) { server.server.store.specTemplates.size })
    }
}
