/*
 * Logs out by clearing local settings, hides the exit dialog, replaces the start route with the
 * login screen, and then asks for the activity to be recreated.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import android.util.Log
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.confirmExit() {
    Log.d("BossExit", "confirmExit 执行：开始清缓存")
    // This runs first so the login status logged next shows the cleared value.
    LocalSettingUtils.logoutAll()
    Log.d("BossExit", "confirmExit 清缓存完成 loginStatus=${LocalSettingUtils.loginStatus}")
    reduce { state.copy(isShowExitDialog = false) }
    // The navigation controller must be used on the main thread.
    withContext(Dispatchers.Main) { MainNav.navigateAndReplaceStartRoute(MainDestination.Login.route) }
    Log.d("BossExit", "confirmExit 跳转登录页完成")
    postSideEffect(SettingsContract.SideEffect.RecreateActivity)
}
