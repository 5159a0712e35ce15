/*
 * The README's start command, not a test (surefire runs it only when named: mvn -B test -Dtest=AppStart):
 * the stand-in server starts in-process, then MainActivity under Robolectric. Each first screen is
 * printed (the texts it shows) and drawn to <build dir>/screenshots/<n>-<screen>.png: the splash with
 * its first-run language choice, Login after choosing 中文, and Main after the seeded staff logs in
 * on the Login screen.
 */
package cn.com.garmerio.psr_boss_assistant.start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.logInOnScreen
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(firstRun = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private var shown = 0

    private fun show(screen: String) {
        compose.waitForIdle()
        val texts = compose.onAllNodes(isRoot().not().and(hasText("", substring = true)), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }
        println("== $screen: ${texts.joinToString(" | ")}")
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File(System.getProperty("screenshot.dir", "target/screenshots")).apply { mkdirs() }
        val file = File(dir, "${++shown}-$screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   drawn to $file")
    }

    @Test
    fun start() {
        println("Stand-in server: ${server.server.baseUrl}")
        val chinese = compose.activity.getString(R.string.chinese)
        compose.waitFor(10_000) { compose.onAllNodes(hasText(chinese)).fetchSemanticsNodes().isNotEmpty() }
        show("splash")
        compose.onNodeWithText(chinese).performClick()
        compose.waitForRoute(MainDestination.Login.route)
        show("login")
        compose.logInOnScreen()
        compose.waitForRoute(MainDestination.Main.route)
        // Main loads its takings and counts one after the other; the printer count comes last.
        val printers = hasText(compose.activity.getString(R.string.menu_printer)) and hasText(server.store.printers.size.toString())
        compose.waitFor { compose.onAllNodes(printers).fetchSemanticsNodes().isNotEmpty() }
        show("main")
    }
}
