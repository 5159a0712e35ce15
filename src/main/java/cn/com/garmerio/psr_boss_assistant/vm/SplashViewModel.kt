/*
 * Decides when the splash screen leaves and where it goes, by coordinating three independent
 * signals: a timer armed together with the navigation callback, a fixed-delay settings load, and a
 * server version check, plus a language choice on first run. Each path reads shared state flags
 * (settings loaded, first run, update needed, update dialog shown, timer expired) and calls the
 * stored jump callback only when the other flags allow it, so whichever signal finishes last
 * triggers navigation. Intents are dispatched to private handlers, while the dialog and
 * download-progress methods only reduce state.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import android.content.Context
import android.os.Build
import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.constants.TerminalType
import cn.com.garmerio.psr_boss_assistant.data.VersionRequest
import cn.com.garmerio.psr_boss_assistant.network.repo.MerchantRepo
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class SplashViewModel : BaseViewModel<SplashContract.State, SplashContract.Intent, SplashContract.SideEffect>() {

    override fun initialState(): SplashContract.State {
        return SplashContract.State.initial()
    }

    /**
     * The when is exhaustive over the intent types, so adding an intent forces a new branch here.
     */
    override fun handleIntents(intent: SplashContract.Intent) = when (intent) {
        is SplashContract.Intent.SetJumpFn -> setJumpFn(intent.jumpFn, intent.delayMs)
        is SplashContract.Intent.LoadSettings -> loadSettings()
        is SplashContract.Intent.CheckAppVersion -> checkAppVersion(intent.context)
        is SplashContract.Intent.SelectLanguage -> selectLanguage(intent.languageTag)
    }

    fun showUpdateDialog() = intent {
        reduce {
            state.copy(
                isShowUpdateDialog = true
            )
        }
    }

    fun hideUpdateDialog() = intent {
        reduce {
            state.copy(
                isShowUpdateDialog = false
            )
        }
    }

    fun showDownloadDialog() = intent {
        reduce {
            state.copy(
                isShowDownloadDialog = true
            )
        }
    }

    fun hideDownloadDialog() = intent {
        reduce {
            state.copy(
                isShowDownloadDialog = false
            )
        }
    }

    fun updateDownloadProgress(progress: Int) = intent {
        reduce {
            state.copy(
                downloadProgress = progress
            )
        }
    }

    /**
     * Set only by setJumpFn. The version-check and language paths test isInitialized before
     * calling it, because those paths can finish before the callback exists.
     */
    private lateinit var jumpFn: (MainDestination) -> Unit

    /**
     * With the default 3000 ms and the 2000 ms load, settings are usually loaded when the timer
     * fires, so the timer itself navigates; if loading runs longer, the timer only marks
     * isRemainTimedOut and loadSettings navigates when it finishes.
     */
    private fun setJumpFn(jFn: (MainDestination) -> Unit, delayMs: Long = 3000) =
        intent {
            // Whichever path navigates first does so; a later one finds it done and calls nothing.
            val jumped = AtomicBoolean()
            jumpFn = { if (jumped.compareAndSet(false, true)) jFn(it) }
            val loginStatus = LocalSettingUtils.loginStatus
            val destination = if (loginStatus) MainDestination.Main else MainDestination.Login
            // The destination is written onto the current state object rather than through reduce,
            // and the copy in the next reduce carries it forward.
            state.destination = destination
            reduce {
                state.copy(
                    isFirstRun = LocalSettingUtils.getIsFirstRun()
                )
            }
            // The wait runs off the main thread, and the checks and the callback then run on Main
            // so that navigation happens on the UI thread.
            withContext(Dispatchers.IO) {
                delay(delayMs)
                withContext(Dispatchers.Main) {
                    // On first run the timer never navigates; selectLanguage does so once a
                    // language is picked.
                    if (state.isFirstRun) {
                        state.isRemainTimedOut = true
                    } else {
                        // This is the same gate used by loadSettings and selectLanguage. A pending
                        // update or an open update dialog keeps the app on the splash screen.
                        if (state.isSettingsLoaded && !state.needUpdate && !state.isShowUpdateDialog) {
                            jumpFn(state.destination)
                        } else {
                            state.isRemainTimedOut = true
                        }
                    }
                }
            }
        }

    /**
     * Loading is a fixed 2000 ms delay before the loaded flag is set.
     */
    private fun loadSettings() = intent {
        withContext(Dispatchers.IO) {
            delay(2000)
            withContext(Dispatchers.Main) {
                reduce {
                    state.copy(
                        isSettingsLoaded = true
                    )
                }

                // isRemainTimedOut is set in this class only by setJumpFn, after it has stored the
                // callback, so reaching this call means jumpFn already exists.
                if (state.isRemainTimedOut && !state.isFirstRun && !state.needUpdate && !state.isShowUpdateDialog) {
                    jumpFn(state.destination)
                }
            }
        }
    }

    /**
     * The tag is saved and the first-run flag is cleared before any navigation check. Navigation
     * here does not wait for the timer.
     */
    private fun selectLanguage(languageTag: String) = intent {
        LocalSettingUtils.applyCurrentLanguageTag(languageTag)
        LocalSettingUtils.setIsFirstRun()

        reduce {
            state.copy(
                isFirstRun = false
            )
        }

        if (state.isSettingsLoaded && !state.needUpdate && !state.isShowUpdateDialog) {
            if (::jumpFn.isInitialized) {
                withContext(Dispatchers.Main) {
                    jumpFn(state.destination)
                }
            }
        }
    }

    private fun checkAppVersion(context: Context) = intent {
        try {
            reduce { state.copy(isLoading = true) }

            // 获取当前版本号
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 the version is read as longVersionCode, and toInt keeps only its low 32
            // bits.
            val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }

            // 请求服务器获取最新版本信息
            MerchantRepo.checkAppVersion(
                VersionRequest(
                    TerminalType.Phone.value,
                    currentVersionCode
                )
            ).collect { result ->
                result.onSuccess { appVersion ->
                    // 检查是否需要强制更新
                    val forceUpdate = appVersion.forceUpdate

                    // 更新状态
                    reduce {
                        // The result is stored before the comparison. For example, a server
                        // versionCode of 12 against a current 11 sets needUpdate and
                        // isShowUpdateDialog, which blocks every other navigation path.
                        state.copy(appVersion = appVersion)
                    }

                    // 如果服务器版本号大于当前版本号，则需要更新
                    if (appVersion.versionCode > currentVersionCode) {
                        // 显示更新对话框
                        reduce {
                            state.copy(
                                needUpdate = true,
                                isShowUpdateDialog = true
                            )
                        }

                        // 发送副作用，通知UI显示更新对话框
                        postSideEffect(SplashContract.SideEffect.ShowUpdateDialog(appVersion))
                    } else {
                        // 不需要更新，继续流程
                        if (::jumpFn.isInitialized) {
                            // When no update is needed, navigation still requires loaded settings
                            // and a finished first run. If the callback is not set yet, canJump
                            // records that the check passed.
                            if (state.isSettingsLoaded && !state.isFirstRun) {
                                jumpFn(state.destination)
                            }
                        } else {
                            // 标记为可以跳转，等待jumpFn初始化
                            reduce { state.copy(canJump = true) }
                        }
                    }
                }.onFailure { error ->
                    // 检查版本失败，显示错误信息，但不影响正常流程
                    postSideEffect(SplashContract.SideEffect.ShowError(error))
                    // 继续流程
                    if (::jumpFn.isInitialized) {
                        // A failed request is handled like a check that needs no update, after the
                        // error has been reported.
                        if (state.isSettingsLoaded && !state.isFirstRun) {
                            jumpFn(state.destination)
                        }
                    } else {
                        // 标记为可以跳转，等待jumpFn初始化
                        reduce { state.copy(canJump = true) }
                    }
                }
            }
        } catch (e: Exception) {
            // 发生异常，显示错误信息，但不影响正常流程
            reduce { state.copy(isError = true) }
            // Exceptions, including a failed package lookup, also set isError and then
            // follow the same navigation rules as a failed request.
            postSideEffect(SplashContract.SideEffect.ShowError(e))
            // 继续流程
            if (::jumpFn.isInitialized) {
                if (state.isSettingsLoaded && !state.isFirstRun) {
                    jumpFn(state.destination)
                }
            } else {
                // 标记为可以跳转，等待jumpFn初始化
                reduce { state.copy(canJump = true) }
            }
        } finally {
            // The checking flag is cleared on every exit path, whether the check succeeded, failed
            // or threw.
            reduce { state.copy(isLoading = false) }
        }
    }
}
