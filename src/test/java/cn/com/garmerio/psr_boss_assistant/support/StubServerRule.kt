/*
 * Test support: the app against the stand-in server (stubs/server), in-process.
 *
 * A Robolectric test that launches MainActivity uses, in this order:
 *     @get:Rule(order = 0) val stopKoin = StopKoinRule()
 *     @get:Rule(order = 1) val server = StubServerRule(loggedIn = true)
 *     @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()
 * and then, for example, `compose.waitForRoute(MainDestination.Main.route)`.
 *
 * Before each test the rule clears what earlier tests left in the app's settings, starts a fresh
 * server (seed data reloaded) and points the app's base-URL setting at it. Every MainActivity test
 * needs it: the splash checks the app version with the server at once.
 * - loggedIn: logs in as PHONE at the server through the app's StaffRepo and stores the login as
 *   the app does, so the app starts on Main.
 * - firstRun: keeps the splash's first-run language choice (else the choice is already made).
 * - update: keeps the seed's newer app version (else the server reports the installed one).
 * - prepare: changes the server's data before the app starts.
 * `server.store` is the server's data, to change before the launch or to check afterwards.
 * While a test runs, System.exit throws a SecurityException instead of ending the test JVM.
 */
package cn.com.garmerio.psr_boss_assistant.support

import android.app.Application
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import cn.com.garmerio.psr_boss_assistant.network.repo.StaffRepo
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import java.net.ServerSocket
import java.security.Permission
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.rules.ExternalResource
import stubserver.StubServer

class StubServerRule(
    private val loggedIn: Boolean = false,
    private val firstRun: Boolean = false,
    private val update: Boolean = false,
    private val prepare: StubServer.() -> Unit = {},
) : ExternalResource() {
    lateinit var server: StubServer
    val store get() = server.store

    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Statics outlive the test's Application: blankj's utils keep the first test's Application and
        // SharedPreferences, MainNav the last test's controller and route.
        Utils.init(app)
        SPUtils.getInstance().clear(true)
        SPUtils.getInstance("Utils").clear(true)
        MainNav::class.java.getDeclaredField("navController").apply { isAccessible = true }.set(null, null)
        // Each test's clock starts at the same time, so the last test's route would look like a repeat tap.
        MainNav::class.java.getDeclaredField("lastNavigateRoute").apply { isAccessible = true }.set(null, null)
        // FileProvider caches its roots, which lie in the first test's temporary folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

        System.setSecurityManager(NoExit)
        server = StubServer()
        if (!update) {
            val installed = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
            server.store.appVersions.replaceAll { JsonObject(it + ("version_code" to JsonPrimitive(installed))) }
        }
        server.prepare()
        // One port per test JVM: RetrofitManager reads the base URL once.
        server.start(port)
        LocalSettingUtils.setBaseUrl(server.baseUrl)
        if (!firstRun) LocalSettingUtils.setIsFirstRun()
        if (loggedIn) {
            LocalSettingUtils.staffInfo = runBlocking { StaffRepo.login(PHONE, PASSWORD).first().getOrThrow() }
            LocalSettingUtils.loginStatus = true
        }
    }

    override fun after() {
        server.stop()
        System.setSecurityManager(null)
    }

    /** A 401 makes the app call AppUtils.relaunchApp(true), which ends the process: here it throws instead. */
    @Suppress("DEPRECATION")
    private object NoExit : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int): Unit = throw SecurityException("System.exit($status)")
    }

    companion object {
        /** A seeded staff member (stubs/server/seed.json). */
        const val PHONE = "13800000001"
        const val PASSWORD = "123456"

        val port: Int by lazy { ServerSocket(0).use { it.localPort } }
    }
}
