/*
 * A view model for the login screen: each incoming intent is routed to a handler that runs inside
 * an intent block, replaces the immutable state through reduce, and emits one-off side effects
 * such as toasts and errors. Login validates the input and then collects a repository flow. On
 * success it stores the staff info and login flag in LocalSettingUtils and replaces the navigation
 * start route. The staff list is fetched only when isNeedToInit is false, so CheckStaffInfo has to
 * run before LoadStaffs. Selecting a staff reads from that fetched list.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.network.repo.StaffRepo
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext

class LoginViewModel : BaseViewModel<LoginContract.State, LoginContract.Intent, LoginContract.SideEffect>() {

    override fun initialState(): LoginContract.State {
        return LoginContract.State.initial()
    }

    /**
     * Each intent maps to exactly one handler, and each handler returns the Job from its intent
     * block; because the when is exhaustive, a new Intent subtype needs its own branch here.
     */
    override fun handleIntents(intent: LoginContract.Intent): Job = when (intent) {
        LoginContract.Intent.CheckStaffInfo -> checkStaffInfo()
        LoginContract.Intent.Login -> login()
        LoginContract.Intent.LoadStaffs -> loadStaffs()
        is LoginContract.Intent.OnStaffPhoneChanged -> onStaffPhoneChanged(intent.newValue)
        is LoginContract.Intent.OnStaffPasswordChanged -> onStaffPasswordChanged(intent.newValue)
        is LoginContract.Intent.OnInputFocusChanged -> onInputFocusChanged(intent.no)
        is LoginContract.Intent.OnStaffSelected -> onStaffSelected(intent.index)
        LoginContract.Intent.SwitchLanguage -> switchLanguage()
    }

    /**
     * The checks run in order: empty fields, then phone format, then password length; a valid
     * phone with password "12345" passes the first two checks and gets the length toast, while the
     * first two failures use the timed alert instead.
     */
    private fun login() = intent {
        if (state.staffPhone.isEmpty() || state.staffPassword.isEmpty()) {
            setAutoRemoveAlert("手机号或密码不能为空")
            return@intent
        }
        if (!RegexUtils.isMobileExact(state.staffPhone)) {
            setAutoRemoveAlert("手机号无效")
            return@intent
        }
        if (state.staffPassword.length < 6) {
            postSideEffect(LoginContract.SideEffect.ShowToast("密码不能少于6位字符"))
            return@intent
        }
        StaffRepo.login(state.staffPhone, state.staffPassword)
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch {
                reduce { state.copy(isLoading = false) }
                postSideEffect(LoginContract.SideEffect.ShowError(it))
            }
            .collect { result ->
                result.onSuccess {
                    LocalSettingUtils.staffInfo = it
                    LocalSettingUtils.loginStatus = true
                    // The phone and password are cleared once the staff info is saved, so the
                    // credentials do not stay in state after login.
                    reduce { state.copy(isLoading = false, isNeedToInit = false, staffPhone = "", staffPassword = "") }
                    // Navigation is switched to the main dispatcher before replacing the start
                    // route.
                    withContext(Dispatchers.Main) {
                        MainNav.navigateAndReplaceStartRoute(MainDestination.Main.route)
                    }
                }.onFailure {
                    // The cause's message carries the server error code; a failure without one
                    // (such as an invalid login reply) has no code.
                    val code = it.cause?.message?.toIntOrNull()
                    // Code 20910 selects the credentials toast and any other code, or none, selects
                    // the generic one; both branches still post ShowError afterwards.
                    if (code == 20910) {
                        postSideEffect(LoginContract.SideEffect.ShowToast("手机号或密码错误"))
                    } else {
                        postSideEffect(LoginContract.SideEffect.ShowToast("未知错误"))
                    }
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(LoginContract.SideEffect.ShowError(it))
                }
            }

    }

    private fun checkStaffInfo() = intent {
        // isNeedToInit is true exactly when no staff info is stored locally.
        reduce { state.copy(isNeedToInit = !LocalSettingUtils.hasStaffInfo()) }
    }

    /**
     * The alert shows for duration milliseconds (6000 by default) and is then reset to an empty
     * string.
     */
    private fun setAutoRemoveAlert(text: String, duration: Long = 6000) = intent {
        reduce { state.copy(alertText = text) }
        delay(duration)
        reduce { state.copy(alertText = "") }
    }

    private fun onStaffPhoneChanged(newStr: String) = intent {
        LogUtils.d("onStaffPhoneChanged", newStr)
        reduce { state.copy(staffPhone = newStr) }
    }

    private fun onStaffPasswordChanged(newStr: String) = intent {
        reduce { state.copy(staffPassword = newStr) }
    }

    private fun onInputFocusChanged(no: Int) = intent {
        reduce { state.copy(activeInputNo = no) }
    }

    private fun loadStaffs() = intent {
        // No fetch happens while initialization is still needed.
        if (state.isNeedToInit) return@intent
        StaffRepo.getStaffs()
            .onStart {
                reduce { state.copy(isLoading = true) }
            }.catch {
                reduce { state.copy(isLoading = false) }
                postSideEffect(LoginContract.SideEffect.ShowError(it))
            }
            .collect { result ->
                result.onSuccess {
                    reduce { state.copy(isLoading = false, staffs = it) }
                    postSideEffect(LoginContract.SideEffect.ShowError(Throwable("获取员工列表成功")))
                }.onFailure {
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(LoginContract.SideEffect.ShowError(it))
                }
            }

    }

    /**
     * The index must fall within the loaded staffs list; the password is cleared so that a
     * password typed for another staff is not kept.
     */
    private fun onStaffSelected(index: Int) = intent {
        reduce {
            state.copy(staffPhone = state.staffs[index].phone!!, staffPassword = "")
        }
    }

    private fun switchLanguage() = intent {
        // Only "zh" switches to "ug"; any other stored tag switches to "zh". The tag is saved
        // before the locale is applied.
        val tag =  if(LocalSettingUtils.currentLanguageTag == "zh") "ug" else "zh"
        LocalSettingUtils.currentLanguageTag = tag
        LanguageUtils.applyLanguage(Locale(tag))
    }
}
