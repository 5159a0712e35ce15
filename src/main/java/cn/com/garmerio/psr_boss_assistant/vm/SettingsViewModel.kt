/*
 * Routes settings-screen intents to their handlers. handleIntents matches each
 * SettingsContract.Intent and calls a private method, which runs the handler extension of the same
 * name inside an Orbit intent block. Intent data passes along unchanged: the item index, language tag,
 * RTL flag and the three password strings. The state starts from State.initial(), and all reducing
 * and side effects happen in those extensions, not in this class.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import kotlinx.coroutines.Job

class SettingsViewModel : BaseViewModel<SettingsContract.State, SettingsContract.Intent, SettingsContract.SideEffect>() {

    override fun initialState(): SettingsContract.State = SettingsContract.State.initial()

    /**
     * The when is the returned value and has no else branch, so every Intent subtype needs a case
     * here. A new intent in the contract will not compile until it is routed. Each branch returns
     * the Job from its intent block.
     */
    override fun handleIntents(intent: SettingsContract.Intent): Job {
        return when (intent) {
            is SettingsContract.Intent.LoadLocalData -> loadLocalData()
            is SettingsContract.Intent.ClickItem -> clickItem(intent.index)
            is SettingsContract.Intent.DismissExitDialog -> dismissExitDialog()
            is SettingsContract.Intent.ConfirmExit -> confirmExit()
            is SettingsContract.Intent.DismissLanguageDialog -> dismissLanguageDialog()
            is SettingsContract.Intent.SelectLanguage -> selectLanguage(intent.languageTag)
            is SettingsContract.Intent.DismissSupportDialog -> dismissSupportDialog()
            is SettingsContract.Intent.ConfirmSupportCall -> confirmSupportCall()
            is SettingsContract.Intent.DismissAboutDialog -> dismissAboutDialog()
            is SettingsContract.Intent.DismissChangePasswordDialog -> dismissChangePasswordDialog()
            is SettingsContract.Intent.ChangePassword -> changePassword(intent.oldPassword, intent.newPassword, intent.confirmPassword)
            is SettingsContract.Intent.SetRtl -> setRtl(intent.isRtl)
        }
    }

    /**
     * Every private method below has this shape: a single intent block that hands its syntax
     * receiver to one extension and returns the launched Job.
     */
    private fun setRtl(isRtl: Boolean) = intent {
        setRtl(isRtl)
    }

    private fun loadLocalData() = intent {
        loadLocalData()
    }

    private fun clickItem(index: Int) = intent {
        clickItem(index)
    }

    private fun dismissAboutDialog() = intent {
        dismissAboutDialog()
    }

    private fun dismissChangePasswordDialog() = intent {
        dismissChangePasswordDialog()
    }

    /**
     * The old, new and confirmation passwords go through exactly as given, with no comparison or
     * trimming at this level.
     */
    private fun changePassword(oldPassword: String, newPassword: String, confirmPassword: String) = intent {
        changePassword(oldPassword, newPassword, confirmPassword)
    }

    private fun dismissSupportDialog() = intent {
        dismissSupportDialog()
    }

    private fun confirmSupportCall() = intent {
        confirmSupportCall()
    }

    private fun dismissLanguageDialog() = intent {
        dismissLanguageDialog()
    }

    private fun selectLanguage(languageTag: String) = intent {
        selectLanguage(languageTag)
    }

    private fun dismissExitDialog() = intent {
        dismissExitDialog()
    }

    private fun confirmExit() = intent {
        confirmExit()
    }
}
