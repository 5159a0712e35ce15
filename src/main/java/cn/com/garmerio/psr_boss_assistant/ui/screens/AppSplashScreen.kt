/*
 * Shows the splash screen and hands off to the next destination once startup work and any app
 * update are settled. While the screen is shown it hides the system bars and listens for download
 * events. On first composition it sends the view model three intents: the jump function, loading
 * settings, and a version check. State from the view model decides whether the first-run language
 * buttons, the update dialog or the download progress dialog appear. Download completion, failure
 * and cancel all go through the shared DownloadUtils object, keyed by its downloadId, and navigate
 * to state.destination only when the update is not forced.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.components.UpdateDialog
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.alkatipFamily
import cn.com.garmerio.psr_boss_assistant.ui.theme.puhuiFamily
import cn.com.garmerio.psr_boss_assistant.utils.DownloadUtils
import cn.com.garmerio.psr_boss_assistant.vm.SplashContract
import cn.com.garmerio.psr_boss_assistant.vm.SplashViewModel
import com.gprinter.utils.LogUtils
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState

@Composable
fun AppSplashScreen(
    model: SplashViewModel = koinViewModel(),
    jumpFn: (MainDestination) -> Unit
) {
    // Read again on every recomposition; the lambdas below capture the snapshot from the
    // composition that created them.
    val state = model.collectAsState().value
    val context = LocalContext.current
    // Can be null when the context chain holds no Activity, in which case the system bars are left
    // untouched.
    val activity = context.findActivity()
    val isRTL = LocalLayoutDirection.current == LayoutDirection.Rtl

    // 隐藏系统UI
    DisposableEffect(activity) {
        // With BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, a swipe brings the bars back briefly and
        // they hide again on their own.
        if (activity != null) {
            val window = activity.window
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.systemBarsBehavior =
                androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        }

        // Shows the bars again when the screen leaves composition or the activity key changes, so
        // later screens get them back.
        onDispose {
            if (activity != null) {
                val window = activity.window
                WindowCompat.getInsetsController(window, window.decorView)
                    .show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    // 注册下载接收器
    DisposableEffect(Unit) {
        LogUtils.d("AppSplashScreen", "Registering download receiver")
        // The receiver is registered once per entry into composition and unregistered in
        // onDispose, so the listeners below only fire while this screen is shown.
        DownloadUtils.registerDownloadReceiver(context)

        // On completion the progress dialog is closed and the APK is installed if the install
        // permission is granted. Otherwise a toast appears and the permission is requested. This
        // path never navigates.
        DownloadUtils.setDownloadCompleteListener { file ->
            LogUtils.d("AppSplashScreen", "Download complete: ${file.absolutePath}")
            model.hideDownloadDialog()
            if (DownloadUtils.checkInstallPermission(context)) {
                DownloadUtils.installApp(context, file)
            } else {
                Toasty.warning(context, "需要安装应用权限", Toast.LENGTH_LONG).show()
                DownloadUtils.requestInstallPermission(context)
            }
        }

        DownloadUtils.setDownloadFailedListener {
            // A failure comes long after this listener was set, so it reads the view model's
            // current state rather than the snapshot of the composition that set it.
            val state = model.container.stateFlow.value
            LogUtils.e("AppSplashScreen", "Download failed")
            model.hideDownloadDialog()
            Toasty.error(context, "下载失败，请检查网络连接", Toast.LENGTH_SHORT).show()
            // The `!= true` check also lets a null appVersion count as not forced, so navigation
            // goes ahead when no version info was loaded.
            if (state.appVersion?.forceUpdate != true && state.isSettingsLoaded && !state.isFirstRun) {
                jumpFn(state.destination)
            }
        }

        onDispose {
            LogUtils.d("AppSplashScreen", "Unregistering download receiver")
            DownloadUtils.unregisterDownloadReceiver(context)
        }
    }

    // 初始化和数据加载
    LaunchedEffect(Unit) {
        // Sent first so the later intents can use the jump function; the 4000L value travels with
        // it. Keyed on Unit, so all three intents are sent once per entry into composition.
        model.setIntent(SplashContract.Intent.SetJumpFn(jumpFn, 4000L))
        model.setIntent(SplashContract.Intent.LoadSettings)
        // The version check needs the context, so the composition's LocalContext is passed in.
        model.setIntent(SplashContract.Intent.CheckAppVersion(context))
    }

    // UI
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OkColor.white),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Logo 和标题部分
            Spacer(modifier = Modifier.weight(1f))

            Image(
                painter = painterResource(R.drawable.big_logo),
                contentDescription = "",
                modifier = Modifier.size(70.dp)
            )

            Text(
                text = stringResource(R.string.app_name),
                modifier = Modifier.padding(top = 48.dp),
                color = OkColor.black,
                fontSize = 18.sp,
                fontFamily = puhuiFamily,
                fontWeight = FontWeight.ExtraBold
            )

            Spacer(Modifier.height(24.dp))

            Text(
                text = stringResource(R.string.slogan),
                color = OkColor.carrot,
                fontSize = 16.sp,
                fontFamily = puhuiFamily
            )

            // The language choice appears only on first run; the buttons send the codes "zh" and
            // "ug".
            if (state.isFirstRun) {
                Spacer(Modifier.height(102.dp))
                LanguageButton(
                    btnEnabled = true,
                    isRTL = isRTL,
                    onBtnChinese = {
                        model.setIntent(SplashContract.Intent.SelectLanguage("zh"))
                    },
                    onBtnUyghur = {
                        model.setIntent(SplashContract.Intent.SelectLanguage("ug"))
                    }
                )
            }

            Spacer(Modifier.weight(1f))

            Text(
                text = stringResource(R.string.company_name),
                modifier = Modifier.padding(bottom = 38.dp),
                color = OkColor.grayLight2,
                fontSize = 12.sp
            )
        }
    }

    // 更新对话框
    if (state.isShowUpdateDialog && state.appVersion != null) {
        // The `!!` is backed by the null check in the enclosing condition, which reads the same
        // state snapshot.
        UpdateDialog(
            appVersion = state.appVersion!!,
            onUpdate = { versionInfo ->
                val fileName = "psr_bar_${versionInfo.versionName}.apk"
                LogUtils.d("DownloadDebug", "Download URL: ${versionInfo.downloadUrl}")
                LogUtils.d("DownloadDebug", "File Name: $fileName")

                DownloadUtils.startDownload(
                    context = context,
                    url = versionInfo.downloadUrl,
                    fileName = fileName,
                    description = "正在下载新版本..."
                )
                model.hideUpdateDialog()
                model.showDownloadDialog()
                model.updateDownloadProgress(0)
            },
            onCancel = {
                if (!state.appVersion!!.forceUpdate && state.isSettingsLoaded && !state.isFirstRun) {
                    jumpFn(state.destination)
                }
                model.hideUpdateDialog()
            }
        )
    }

    // 下载进度对话框
    if (state.isShowDownloadDialog) {
        // This effect runs only while the enclosing branch is composed. The captured state does
        // not change inside it, so the loop ends when the dialog leaves composition and the
        // coroutine is cancelled.
        LaunchedEffect(true) {
            while (state.isShowDownloadDialog) {
                // Polls the shared DownloadUtils.downloadId once per second and pushes the result
                // into view model state, which recomposes the text and the bar.
                val progress = DownloadUtils.checkDownloadProgress(
                    context,
                    DownloadUtils.downloadId
                )
                model.updateDownloadProgress(progress)
                delay(1000)
            }
        }

        AlertDialog(
            onDismissRequest = {
                if (state.appVersion?.forceUpdate != true) {
                    DownloadUtils.cancelDownload(context, DownloadUtils.downloadId)
                    model.hideDownloadDialog()
                    // After a cancel, the user moves on only if settings are loaded and this is
                    // not the first run.
                    if (state.isSettingsLoaded && !state.isFirstRun) {
                        jumpFn(state.destination)
                    }
                }
            },
            dismissButton = { },
            title = { },
            text = {
                Column(horizontalAlignment = Alignment.Start) {
                    Text(text = "当前进度: ${state.downloadProgress}%")
                    LinearProgressIndicator(
                        progress = { state.downloadProgress / 100f },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp),
                    )
                }
            },
            confirmButton = {
                val enabled = state.appVersion?.forceUpdate != true
                Button(
                    onClick = {
                        if (enabled) {
                            DownloadUtils.cancelDownload(context, DownloadUtils.downloadId)
                            model.hideDownloadDialog()
                            // Like the dismiss path, the first run stays for its language choice.
                            if (state.isSettingsLoaded && !state.isFirstRun) {
                                jumpFn(state.destination)
                            }
                        }
                    },
                    enabled = enabled
                ) {
                    Text(if (enabled) "取消" else "下载中...")
                }
            }
        )
    }
}

/**
 * Lays out two equal-width language pills in a fixed 272 by 51 dp row with a 16 dp gap. Both pills
 * share the same gradient and the same enabled flag.
 */
@Composable
fun LanguageButton(
    btnEnabled: Boolean,
    isRTL: Boolean,
    onBtnChinese: () -> Unit,
    onBtnUyghur: () -> Unit
) {
    Row(
        modifier = Modifier
            .padding(top = 16.dp)
            .width(272.dp)
            .height(51.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        LanguageSelector(
            modifier = Modifier.weight(1f),
            title = stringResource(R.string.chinese),
            isRTL = isRTL,
            bg = OkColor.gradientPrimary,
            enabled = btnEnabled,
            onClick = onBtnChinese
        )
        Spacer(Modifier.width(16.dp))
        LanguageSelector(
            modifier = Modifier.weight(1f),
            title = stringResource(R.string.uyghur),
            isRTL = isRTL,
            bg = OkColor.gradientPrimary,
            enabled = btnEnabled,
            onClick = onBtnUyghur
        )
    }
}

/**
 * Draws one rounded, gradient-filled clickable pill that fills the row's height. The shadow
 * modifier comes before clip, so the shadow is drawn outside the clipped 26 dp corners while the
 * background and ripple stay inside them.
 */
@Composable
fun LanguageSelector(
    modifier: Modifier = Modifier,
    iconRes: Int = 0,
    isRTL: Boolean,
    title: String,
    bg: Brush,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxHeight()
            .shadow(
                elevation = 18.dp,
                shape = RoundedCornerShape(26.dp),
                spotColor = OkColor.orangeLight.copy(alpha = 0.35f),
                ambientColor = OkColor.yellowLight.copy(alpha = 0.35f)
            )
            .clip(RoundedCornerShape(26.dp))
            .background(bg)
            .clickable(enabled = enabled, onClick = { onClick() }),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // An iconRes of 0, the default, means text only with no icon or spacer.
        if (iconRes != 0) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = OkColor.white,
            )
            Spacer(Modifier.width(4.dp))
        }
        Text(
            text = title,
            fontSize = 14.sp,
            fontFamily = if (isRTL) alkatipFamily else puhuiFamily,
            color = OkColor.white
        )
    }
}

/**
 * Unwraps ContextWrapper base contexts recursively until an Activity is found, and returns null if
 * the chain ends at a context that is neither.
 */
private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
