/*
 * Receives the outcome of a password change as a flow collector and applies it through the Syntax
 * passed in at construction. On success, the stored session is cleared before the state and route
 * change, and ChangePasswordSuccess is posted only after the navigation call. On failure, the
 * exception is discarded and a fixed change-failed message is reported, the same steps as
 * changePasswordFailed.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.Syntax

internal class ChangePasswordResultCollector(
  private val syntax: Syntax<SettingsContract.State, SettingsContract.SideEffect>,
) : FlowCollector<Result<Unit>> {
  /**
   * Every emitted value is handled, so a second success would repeat the logout and the
   * navigation.
   */
  override suspend fun emit(value: Result<Unit>) {
    value.fold(
      onSuccess = {
        // 密码修改成功，注销并跳转登录
        LocalSettingUtils.logoutAll()
        syntax.reduce {
          state.copy(
            isShowChangePasswordDialog = false,
            isChangingPassword = false,
          )
        }
        // The navigation controller must be used on the main thread.
        withContext(Dispatchers.Main) { MainNav.navigateAndReplaceStartRoute(MainDestination.Login.route) }
        syntax.postSideEffect(SettingsContract.SideEffect.ChangePasswordSuccess)
      },
      onFailure = {
        syntax.reduce {
          state.copy(
            isChangingPassword = false,
          )
        }
        syntax.postSideEffect(SettingsContract.SideEffect.ShowError(R.string.error_change_password_failed))
      },
    )
  }
}
