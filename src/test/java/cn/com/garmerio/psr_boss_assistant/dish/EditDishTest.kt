/*
 * Tests the dish editor and defines the form helpers that the combo editor tests in this package
 * also use. The helpers wait until a node appears and scroll the form's scrollable node to a
 * target before acting. They answer the image picker through Robolectric shadows, with bytes
 * registered for a content URI. Each test fills in a new dish or loads an existing one, saves,
 * then waits for the route back to the dish list or for the store to change. It then reads the
 * saved JSON row, where specs is an array and options is an object holding an items array and
 * max_pick.
 */
package cn.com.garmerio.psr_boss_assistant.dish

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.tables.App
import cn.com.garmerio.psr_boss_assistant.tables.openFromMain
import cn.com.garmerio.psr_boss_assistant.tables.tap
import cn.com.garmerio.psr_boss_assistant.tables.tapLast
import cn.com.garmerio.psr_boss_assistant.tables.text
import cn.com.garmerio.psr_boss_assistant.tables.waitFor
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import java.io.ByteArrayInputStream
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubserver.find
import stubserver.int
import stubserver.str

/** Waits, running the main looper, until a node shows exactly this text. */
fun App.see(text: String) = waitFor { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/** Types into the text field labelled `label` (the last such field if `last`), scrolling the form to it first. */
fun App.type(label: Int, value: String, last: Boolean = false) {
    // A field is matched by the label text it shows.
    val field = hasSetTextAction() and hasText(text(label))
    // Retries the scroll until it succeeds, because the field may not be composed yet while the
    // form loads.
    waitFor { runCatching { onNode(hasScrollAction()).performScrollToNode(field) }.isSuccess }
    // Replaces the text rather than appending to it, so any earlier value in the field is dropped.
    onAllNodes(field).run { if (last) onLast() else onFirst() }.performTextReplacement(value)
    // The form's rows copy their shown values: the next field is typed once this one shows its text.
    waitFor { onAllNodes(hasSetTextAction() and hasText(value)).fetchSemanticsNodes().isNotEmpty() }
}

/** Scrolls the form to the clickable text and taps it. */
fun App.scrollTap(label: String) {
    // Retries the scroll until a node with this text exists, then taps it.
    waitFor { runCatching { onNode(hasScrollAction()).performScrollToNode(hasText(label)) }.isSuccess }
    tap(label)
}

/**
 * Resolves the string resource and delegates to the text version.
 */
fun App.scrollTap(label: Int) = scrollTap(text(label))

/** Taps the form's picture and answers the picker with `uri`, whose bytes are `bytes` (null: unreadable). */
fun App.pickImage(uri: String, bytes: ByteArray?) {
    val u = Uri.parse(uri)
    // When bytes is null, no stream is registered for the URI. The tests use that case for an
    // unreadable image.
    if (bytes != null) shadowOf(activity.contentResolver).registerInputStream(u, ByteArrayInputStream(bytes))
    // The picture node is matched by either its select-image text or its dish-image description,
    // so either form state is found.
    val picture = hasClickAction() and (hasText(text(R.string.select_image)) or hasContentDescription(text(R.string.dish_image)))
    onNode(hasScrollAction()).performScrollToNode(picture)
    onNode(picture).performClick()
    // Takes the activity that was started for a result and answers it with RESULT_OK and the URI
    // as the intent's data.
    val started = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(u))
}

/**
 * Collects one field from each element of an array. For options, the array sits under items inside
 * the options object. A missing key or field fails with a null assertion.
 */
fun JsonObject.texts(key: String, field: String = "name_zh") =
    (this[key]!!.let { if (key == "options") it.jsonObject["items"]!! else it }).jsonArray.map { it.jsonObject[field]!!.jsonPrimitive.content }

/** Add and edit a dish: the form, templates, copied options, the picked image and the errors. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class EditDishTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    /**
     * First stored food whose Chinese name matches, or null when none does.
     */
    private fun food(name: String) = synchronized(server.server.store) { server.server.store.foods.firstOrNull { it.str("name_zh") == name } }

    private fun openCreate() {
        app.openFromMain(R.string.menu_food, MainDestination.DishManagement.route)
        app.tap(app.text(R.string.add_dish))
        app.waitForRoute(MainDestination.CreateDish.route)
        app.see(app.text(R.string.new_dish))
        app.see("主食")   // the loaded categories: the load clears the form, so typing starts after it
        app.waitForIdle()
    }

    private fun openEdit(name: String) {
        app.openFromMain(R.string.menu_food, MainDestination.DishManagement.route)
        app.tap(name)
        app.waitForRoute(MainDestination.EditDish.route)
        // Waits until the loaded name is shown, so that typing does not start before the dish's
        // values arrive.
        app.see(name)
        app.waitForIdle()
    }

    private fun save() = app.tap(app.text(R.string.save))

    @Test
    fun addADishWithImageSpecsAndOptions() {
        openCreate()
        app.type(R.string.name_zh_hint, "烤鱼")
        app.type(R.string.name_ug_hint, "بېلىق")
        app.type(R.string.price, "66")
        app.pickImage("content://test/fish.png", byteArrayOf(1, 2, 3))
        app.scrollTap(R.string.disable)
        app.scrollTap(R.string.portionable)
        app.scrollTap(R.string.add_spec_row)
        app.type(R.string.spec_name_zh_hint, "大份")
        // last targets the spec row's price field, because the dish's own price field carries the
        // same label.
        app.type(R.string.price, "88", last = true)
        app.scrollTap(R.string.add_option_row)
        app.type(R.string.option_name_zh_hint, "加辣")
        app.type(R.string.option_max_pick_hint, "1")
        save()
        app.waitForRoute(MainDestination.DishManagement.route)
        app.see("烤鱼")
        val f = food("烤鱼")!!
        assertEquals(listOf("بېلىق", "66.00"), listOf(f.str("name_ug"), f.str("price")))
        // Tapping disable stores status 0 and portionable stores is_particlable 1. No category was
        // chosen, and category 1 is stored.
        assertEquals(listOf(0, 1, 1), listOf(f.int("status"), f.int("is_particlable"), f.int("category_id")))
        // The image is stored as an http URL whose last segment names an upload in the store.
        assertTrue(f.str("image").startsWith("http") && f.str("image").substringAfterLast('/') in server.server.store.uploads)
        assertEquals(listOf("大份"), f.texts("specs"))
        // The spec price typed as 88 is stored as 88.0, while the dish price 66 became 66.00.
        assertEquals("88.0", f["specs"]!!.jsonArray[0].jsonObject["price"]!!.jsonPrimitive.content)
        assertEquals(listOf("加辣"), f.texts("options"))
        assertEquals(1, f["options"]!!.jsonObject["max_pick"]!!.jsonPrimitive.content.toInt())
    }

    @Test
    fun editADishLoadsItsValuesAndStoresAChange() {
        openEdit("手抓饭")
        app.see("38.00")
        app.type(R.string.price, "42")
        // Scrolling to 大份 shows that the loaded spec rows are in the form before the save.
        app.onNode(hasScrollAction()).performScrollToNode(hasText("大份"))
        save()
        app.waitForRoute(MainDestination.DishManagement.route)
        server.waitFor(app) { it.foods.find(101)!!.str("price") == "42.00" }
        // The saved dish keeps both loaded specs in their order.
        assertEquals(listOf("小份", "大份"), server.server.store.foods.find(101)!!.texts("specs"))
    }

    @Test
    fun specAndFlavourTemplatesFillTheRows() {
        openEdit("大盘鸡")
        app.scrollTap(R.string.pick_from_spec_template)
        app.tap("份量")
        app.see("中份")
        app.scrollTap(R.string.pick_from_flavor_template)
        app.tap("辣度")
        app.see("特辣")
        save()
        // Waits until options is stored as an object, which marks the save as done.
        server.waitFor(app) { it.foods.find(103)!!["options"] is JsonObject }
        val f = server.server.store.foods.find(103)!!
        // The stored specs have 中份 between 小份 and 大份, and the stored options are the three spice
        // levels.
        assertEquals(listOf("小份", "中份", "大份"), f.texts("specs"))
        assertEquals(listOf("不辣", "微辣", "特辣"), f.texts("options"))
    }

    @Test
    fun optionsAreCopiedFromAnotherDish() {
        openEdit("手抓饭")
        app.scrollTap(R.string.pick_from_flavor_template)
        app.tap("拉条子")
        app.see("不要葱")
        save()
        server.waitFor(app) { it.foods.find(101)!!["options"] is JsonObject }
        val f = server.server.store.foods.find(101)!!
        // The saved options end with 不要葱 and 加面 from 拉条子, and max_pick 2 is stored.
        assertEquals(listOf("加辣", "不要葱", "加面"), f.texts("options"))
        assertEquals(2, f["options"]!!.jsonObject["max_pick"]!!.jsonPrimitive.content.toInt())
    }

    /** A refused save, a failed upload and an unreadable image each show their message and store nothing. */
    @Test
    fun errorsShowTheirMessageAndStoreNothing() {
        openCreate()
        val count = server.server.store.foods.size
        app.type(R.string.price, "66")
        save()
        // A price without a name is refused with the empty-name message.
        app.see("名称不能为空")
        app.tapLast(app.text(R.string.confirm))
        app.type(R.string.name_zh_hint, "烤鱼")
        // An empty byte array gives a readable but empty image, and the save stops with the upload
        // prompt.
        app.pickImage("content://test/empty.png", ByteArray(0))
        save()
        app.see("请上传图片")
        app.tapLast(app.text(R.string.confirm))
        // With no stream registered, reading the image fails and the save stops with the
        // read-failure message.
        app.pickImage("content://test/unreadable.png", null)
        save()
        app.see("图片读取失败，请重新选择图片")
        assertEquals(MainDestination.CreateDish.route, cn.com.garmerio.psr_boss_assistant.support.currentRoute())
        assertEquals(count, server.server.store.foods.size)
        // None of the three attempts stored an upload.
        assertTrue(server.server.store.uploads.isEmpty())
    }
}
