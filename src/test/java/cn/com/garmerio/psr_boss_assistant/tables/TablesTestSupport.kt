/*
 * Shared steps of the areas, tables and remarks tests: open a module from Main's menu grid, wait
 * for texts, fill the open form's fields, read the stand-in server's data under its lock.
 */
package cn.com.garmerio.psr_boss_assistant.tables

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import kotlin.math.abs
import kotlinx.serialization.json.JsonObject
import stubserver.bySort
import stubserver.str

typealias App = AndroidComposeTestRule<*, MainActivity>

fun App.text(id: Int, vararg args: Any): String = activity.getString(id, *args)

/** Waits until a node shows exactly this text. */
fun App.shown(text: String) = waitFor { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

fun App.gone(text: String) = waitFor { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

/** After a form's confirm: waits for the saved text in the list, then for the form to close (it closes a moment later). */
fun App.saved(name: String) {
    shown(name)
    gone(text(R.string.confirm))
}

/** In the confirm-delete dialog that names `name` with this message: taps delete, then waits for `name` to leave the list. */
fun App.confirmDelete(message: Int, name: String) {
    shown(text(message, name))
    tapLast(text(R.string.delete))
    gone(name)
}

/** Taps the first clickable node showing this text, scrolled into view where it scrolls. */
fun App.tap(text: String) {
    waitFor { onAllNodes(hasClickAction() and hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    val node = onAllNodes(hasClickAction() and hasText(text))[0]
    runCatching { node.performScrollTo() }
    node.performClick()
}

/**
 * Taps the last clickable node showing this text: a dialog's button when a dialog window shows
 * one, else the last such node of the screen (a form drawn over it).
 */
fun App.tapLast(text: String) {
    val m = hasClickAction() and hasText(text)
    waitFor { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    val inDialog = m and hasAnyAncestor(isDialog())
    val use = if (onAllNodes(inDialog).fetchSemanticsNodes().isNotEmpty()) inDialog else m
    val node = onAllNodes(use).run { get(fetchSemanticsNodes().size - 1) }
    runCatching { node.performScrollTo() }
    node.performClick()
}

/** Taps the clickable node matching `action` nearest below the node showing `anchor`: its card's button. */
fun App.tapBelow(anchor: String, action: SemanticsMatcher) {
    waitFor { onAllNodes(hasText(anchor)).fetchSemanticsNodes().isNotEmpty() }
    runCatching { onAllNodes(hasText(anchor))[0].performScrollTo() }
    val a = onAllNodes(hasText(anchor))[0].fetchSemanticsNode().boundsInRoot
    val id = onAllNodes(action and hasClickAction()).fetchSemanticsNodes()
        .filter { it.boundsInRoot.top >= a.top }
        .minWith(compareBy({ it.boundsInRoot.top - a.top }, { abs(it.boundsInRoot.center.x - a.center.x) })).id
    val node = onNode(SemanticsMatcher("node $id") { it.id == id })
    runCatching { node.performScrollTo() }
    node.performClick()
}

/** From Main (logged in), taps the menu item with this label and waits for the route. */
fun App.openFromMain(label: Int, route: String) {
    // The splash takes about 4 s of real time, and longer on a busy machine.
    waitForRoute(MainDestination.Main.route, 60_000)
    tap(text(label))
    waitForRoute(route, 30_000)
}

/**
 * Replaces the texts of the shown text fields, in order. Fields that show a view model's state take
 * the text once the view model has it, so each is typed after the one before shows its text.
 */
fun App.fill(vararg values: String) {
    waitFor { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size >= values.size }
    values.forEachIndexed { i, v ->
        val field = onAllNodes(hasSetTextAction())[i]
        field.performTextReplacement(v)
        waitFor { field.fetchSemanticsNode().config[SemanticsProperties.EditableText].text == v }
    }
}

/** Waits until the server's data satisfies the condition, read under the server's lock. */
fun StubServerRule.waitFor(app: App, check: (stubserver.Store) -> Boolean) =
    app.waitFor { synchronized(server.store) { check(server.store) } }

fun List<JsonObject>.names() = bySort().map { it.str("name_zh") }
