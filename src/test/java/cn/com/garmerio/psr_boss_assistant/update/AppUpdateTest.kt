package cn.com.garmerio.psr_boss_assistant.update

import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.support.StopKoinRule
import cn.com.garmerio.psr_boss_assistant.support.StubServerRule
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

/** The server has a newer version (seed: 2.0.0) than the installed one. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    @get:Rule(order = 0) val stopKoin = StopKoinRule()
    @get:Rule(order = 1) val server = StubServerRule(update = true)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private fun awaitDialog() {
        compose.waitFor(10_000) { compose.onAllNodes(hasText("2.0.0", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("新增营业统计报表", substring = true).assertExists()
        // The splash's settings load takes 2 s; the dialog's buttons act on it.
        Thread.sleep(2_500)
        compose.waitForIdle()
    }

    @Test
    fun dialogShowsTheNewVersionAndCancelGoesOnToLogin() {
        awaitDialog()
        compose.onNodeWithText(compose.activity.getString(R.string.cancel)).performClick()
        compose.waitForRoute(MainDestination.Login.route)
    }

    @Test
    fun updateDownloadsTheServersApkThenInstallsItThroughTheFileProvider() {
        awaitDialog()
        compose.onNodeWithText(compose.activity.getString(R.string.update_now)).performClick()
        compose.waitFor(5_000) { compose.onAllNodes(hasText("当前进度", substring = true)).fetchSemanticsNodes().isNotEmpty() }

        val app = compose.activity.application
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(DownloadUtils.downloadId))
        assertEquals("http://127.0.0.1:${StubServerRule.port}/download/app.apk", request.uri.toString())
        val apk = File(request.destination.path!!)
        assertEquals("Download/psr_bar_2.0.0.apk", apk.parentFile!!.name + "/" + apk.name)

        // The download manager's part: the file arrives and the download completes.
        apk.parentFile!!.mkdirs()
        apk.writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        val done = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadUtils.downloadId)
        app.sendBroadcast(done)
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
        app.sendBroadcast(done)
        compose.waitForIdle()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("${app.packageName}.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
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
