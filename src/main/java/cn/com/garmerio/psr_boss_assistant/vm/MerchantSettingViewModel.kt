/*
 * Backs the merchant settings screen: intents arrive at handleIntents, which either edits one of
 * the four password form fields in state or starts a load or save through SettingRepo. Loading
 * stores the setting and fills the form fields from it. Saving checks the form, copies it onto the
 * stored setting and sends the result to the repository. Loading and saving flags are set around
 * each call, and failures become ShowError side effects. A save needs an earlier successful load,
 * since it reads the stored setting's id.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.network.repo.SettingRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

/**
 * 商家设置ViewModel
 */
class MerchantSettingViewModel : BaseViewModel<MerchantSettingContract.State, MerchantSettingContract.Intent, MerchantSettingContract.SideEffect>() {

    override fun initialState() = MerchantSettingContract.State.initial()

    /**
     * Each branch returns the Job of the intent it starts. The four change intents only copy one
     * value into state and never call the repository, so edits stay local until SaveSetting.
     */
    override fun handleIntents(intent: MerchantSettingContract.Intent): Job {
        return when (intent) {
            is MerchantSettingContract.Intent.LoadSetting -> loadSetting()
            is MerchantSettingContract.Intent.OnEnableCreateMemberPasswordChange -> {
                intent {
                    reduce { state.copy(enableCreateMemberPassword = intent.enabled) }
                }
            }
            is MerchantSettingContract.Intent.OnCreateMemberPasswordChange -> {
                intent {
                    reduce { state.copy(createMemberPassword = intent.password) }
                }
            }
            is MerchantSettingContract.Intent.OnEnableRechargePasswordChange -> {
                intent {
                    reduce { state.copy(enableRechargePassword = intent.enabled) }
                }
            }
            is MerchantSettingContract.Intent.OnRechargePasswordChange -> {
                intent {
                    reduce { state.copy(rechargePassword = intent.password) }
                }
            }
            is MerchantSettingContract.Intent.SaveSetting -> saveSetting()
        }
    }

    /**
     * isLoading is set when collection starts and cleared on every outcome, both for exceptions
     * thrown by the flow (catch) and for failed Results it emits. A success overwrites the form
     * fields with the loaded values, discarding any unsaved edits.
     */
    private fun loadSetting() = intent {
        SettingRepo.getMerchantSetting()
            .onStart { reduce { state.copy(isLoading = true) } }
            .catch { e ->
                reduce { state.copy(isLoading = false) }
                e.printStackTrace()
                postSideEffect(MerchantSettingContract.SideEffect.ShowError(R.string.error_load_setting_failed))
            }
            .collect { result ->
                result.onSuccess { setting ->
                    reduce {
                        state.copy(
                            isLoading = false,
                            setting = setting,
                            enableCreateMemberPassword = setting.enable_create_member_password,
                            createMemberPassword = setting.create_member_password,
                            enableRechargePassword = setting.enable_recharge_password,
                            rechargePassword = setting.recharge_password
                        )
                    }
                }.onFailure { e ->
                    reduce { state.copy(isLoading = false) }
                    e.printStackTrace()
                    postSideEffect(MerchantSettingContract.SideEffect.ShowError(R.string.error_load_setting_failed))
                }
            }
    }

    /**
     * Does nothing when no setting has been loaded. Checks run in order, create-member password
     * first, and stop at the first failure, so only one message is shown. A disabled password is
     * not checked and is sent as it stands. For example, with recharge enabled and password
     * "12345", isBlank is false but the length is 5, not 6, so ShowMessage is posted and nothing
     * is saved.
     */
    private fun saveSetting() = intent {
        val setting = state.setting ?: return@intent

        // 表单验证：密码不能为空且长度为6位
        if (state.enableCreateMemberPassword) {
            if (state.createMemberPassword.isBlank()) {
                postSideEffect(MerchantSettingContract.SideEffect.ShowError(R.string.error_create_member_password_empty))
                return@intent
            }
            if (state.createMemberPassword.length != 6) {
                postSideEffect(MerchantSettingContract.SideEffect.ShowMessage("新增会员密码必须为6位数字"))
                return@intent
            }
        }
        if (state.enableRechargePassword) {
            if (state.rechargePassword.isBlank()) {
                postSideEffect(MerchantSettingContract.SideEffect.ShowError(R.string.error_recharge_password_empty))
                return@intent
            }
            if (state.rechargePassword.length != 6) {
                postSideEffect(MerchantSettingContract.SideEffect.ShowMessage("充值密码必须为6位数字"))
                return@intent
            }
        }

        val updatedSetting = setting.copy(
            enable_create_member_password = state.enableCreateMemberPassword,
            create_member_password = state.createMemberPassword,
            enable_recharge_password = state.enableRechargePassword,
            recharge_password = state.rechargePassword
        )

        // On success the locally built updatedSetting becomes the stored setting, so later saves
        // start from the saved values. As in loading, isSaving is cleared on both thrown and
        // returned failures.
        SettingRepo.updateMerchantSetting(setting.id, updatedSetting)
            .onStart { reduce { state.copy(isSaving = true) } }
            .catch { e ->
                reduce { state.copy(isSaving = false) }
                e.printStackTrace()
                postSideEffect(MerchantSettingContract.SideEffect.ShowError(R.string.error_save_setting_failed))
            }
            .collect { result ->
                result.onSuccess {
                    reduce { state.copy(isSaving = false, setting = updatedSetting) }
                    postSideEffect(MerchantSettingContract.SideEffect.SaveSuccess)
                }.onFailure { e ->
                    reduce { state.copy(isSaving = false) }
                    e.printStackTrace()
                    postSideEffect(MerchantSettingContract.SideEffect.ShowError(R.string.error_save_setting_failed))
                }
            }
    }
}
