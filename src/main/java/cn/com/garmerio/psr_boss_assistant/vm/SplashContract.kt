/*
 * Defines the splash screen's contract of state, intents and side effects, each typed against
 * BaseContract. Intents carry requests in: load settings, pick a language, register a navigation
 * callback with a delay, and check the app version. State holds loading, update and
 * download-progress flags. Side effects report an available update or an error outward.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import android.content.Context
import androidx.compose.runtime.Stable
import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.AppVersion
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination

abstract class SplashContract {

    /**
     * Splash 页面的 UI 状态
     */
    @Stable
    data class State(
        val isLoading: Boolean,
        val isError: Boolean,
        var isSettingsLoaded: Boolean, // 设置是否加载过
        var isRemainTimedOut: Boolean,// 剩余时间是否加载过
        var destination: MainDestination,
        var appVersion: AppVersion? = null,
        var needUpdate: Boolean = false,
        var isShowUpdateDialog: Boolean = false,
        var isShowDownloadDialog: Boolean = false,
        var downloadProgress: Int = 0,
        var isFirstRun: Boolean = true,
        var canJump: Boolean = false // 版本检查已通过，等待跳转函数
    ) : BaseContract.UiState {
        companion object{
            @Stable
            fun initial() : State {
                // The starting state has nothing loaded, no error and Login as the destination.
                // Defaults give no update, hidden dialogs, a progress of 0 and a first run.
                return State(
                    isLoading = false,
                    isError = false,
                    isSettingsLoaded = false,
                    isRemainTimedOut = false,
                    destination = MainDestination.Login,
                )
            }
        }
    }

    /**
     * Splash 页面的意图
     */
    sealed class Intent : BaseContract.Intent {

        object LoadSettings : Intent()

        data class SelectLanguage(val languageTag: String) : Intent()

        /**
         * Because jumpFn is a lambda, data-class equality compares it by reference, so two intents
         * are equal only when they carry the same function instance.
         */
        data class SetJumpFn(val jumpFn: (MainDestination) -> Unit, val delayMs: Long)
            : Intent()

        data class CheckAppVersion(
            val context: Context,
        ) : Intent()

    }

    /**
     * Splash 页面的副作用
     */
    sealed class SideEffect : BaseContract.SideEffect {

        /**
         * Carries the AppVersion that the update dialog shows.
         */
        data class ShowUpdateDialog(val appVersion: AppVersion): SideEffect()

        data class ShowError(val error: Throwable): SideEffect()

    }

}
