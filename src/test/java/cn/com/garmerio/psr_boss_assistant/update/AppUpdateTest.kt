package cn.com.garmerio.psr_boss_assistant.update

import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
import cn.com.garmerio.psr_boss_assistant.support.currentRoute
import cn.com.garmerio.psr_boss_assistant.support.waitFor
import cn.com.garmerio.psr_boss_assistant.support.waitForRoute
import cn.com.garmerio.psr_boss_assistant.ui.activities.MainActivity
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.utils.DownloadUtils
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** Waits for the update dialog with the new version's notes, and for the splash's settings load (2 s) that its buttons act on. */
fun AndroidComposeTestRule<*, MainActivity>.awaitDialog() {
    waitFor(10_000) { onAllNodes(hasText("2.0.0", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("新增营业统计报表", substring = true).assertExists()
    Thread.sleep(2_500)
    waitForIdle()
}

/** Taps the update dialog's update button and waits for the progress dialog. */
fun AndroidComposeTestRule<*, MainActivity>.startDownload() {
    onNodeWithText(activity.getString(R.string.update_now)).performClick()
    waitFor(5_000) { onAllNodes(hasText("当前进度", substring = true)).fetchSemanticsNodes().isNotEmpty() }
}

/** The download manager's record of the app's download. */
fun AndroidComposeTestRule<*, MainActivity>.downloadRequest() =
    shadowOf(shadowOf(activity.application.getSystemService(DownloadManager::class.java)).getRequest(DownloadUtils.downloadId))

/** The download manager's broadcast that the app's download has ended. */
fun downloadEnded() = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadUtils.downloadId)

/** The server has a newer version (seed: 2.0.0) than the installed one. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(update = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun dialogShowsTheNewVersionAndCancelGoesOnToLogin() {
        compose.awaitDialog()
        compose.onNodeWithText(compose.activity.getString(R.string.cancel)).performClick()
        compose.waitForRoute(MainDestination.Login.route)
    }

    @Test
    fun aFailedDownloadGoesOnToLogin() {
        compose.awaitDialog()
        compose.startDownload()
        compose.downloadRequest().status = DownloadManager.STATUS_FAILED
        compose.activity.application.sendBroadcast(downloadEnded())
        compose.waitForRoute(MainDestination.Login.route)
    }

    @Test
    fun updateDownloadsTheServersApkThenInstallsItThroughTheFileProvider() {
        compose.awaitDialog()
        compose.startDownload()

        val app = compose.activity.application
        val request = compose.downloadRequest()
        assertEquals("http://127.0.0.1:${StubServerRule.port}/download/app.apk", request.uri.toString())
        val apk = File(request.destination.path!!)
        assertEquals("Download/psr_bar_2.0.0.apk", apk.parentFile!!.name + "/" + apk.name)

        // The download manager's part: the file arrives and the download completes.
        apk.parentFile!!.mkdirs()
        apk.writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(downloadEnded())
        compose.waitForIdle()
        // Without the permission to install unknown apps, it is asked for first.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)

        // Robolectric keeps the public folders apart from the external storage root; on a device they are one.
        ShadowEnvironment.setExternalStorageDirectory(apk.parentFile!!.parentFile!!.toPath())
        val packageManager = shadowOf(app.packageManager)
        packageManager.setCanRequestPackageInstalls(true)
        val installer = ComponentName("com.android.packageinstaller", "InstallStart")
        packageManager.addActivityIfNotPresent(installer)
        packageManager.addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW).apply {
            addDataType("application/vnd.android.package-archive")
            addDataScheme("content")
            addCategory(Intent.CATEGORY_DEFAULT)
        })
        app.sendBroadcast(downloadEnded())
        compose.waitForIdle()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("${app.packageName}.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}

/** First run with a newer version: a cancelled download stays for the language choice; the app restarts in it and offers the update again. */
@RunWith(RobolectricTestRunner::class)
class FirstRunUpdateTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(firstRun = true, update = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun cancelledDownloadWaitsForTheLanguage() {
        compose.awaitDialog()
        compose.startDownload()
        compose.onNodeWithText("取消").performClick()
        compose.waitFor { compose.onAllNodes(hasText("当前进度", substring = true)).fetchSemanticsNodes().isEmpty() }
        assertEquals("", currentRoute())
        compose.onNodeWithText(compose.activity.getString(R.string.chinese)).performClick()
        compose.awaitDialog()
        compose.onNodeWithText(compose.activity.getString(R.string.cancel)).performClick()
        compose.waitForRoute(MainDestination.Login.route)
    }
}

/** A failed version check shows no dialog and goes on. */
@RunWith(RobolectricTestRunner::class)
class FailedVersionCheckTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(prepare = { store.appVersions.clear() })
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun failedCheckGoesOnToLogin() = compose.waitForRoute(MainDestination.Login.route)
}
