/*
 * Defines the MVI contract for the settings screen. State is an immutable snapshot of everything
 * the screen shows. Intent lists the actions the screen can send, and SideEffect lists one-shot
 * events sent back for work outside the state, such as dialing, navigation or switching language.
 * Each dialog has its own Boolean flag in State instead of one shared enum. There are dismiss
 * intents for the language, support, about, exit and change-password dialogs.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.ui.graphics.Color

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.SettingItem

/**
 * 设置页MVI契约定义
 *
 * 定义设置页所有UI状态、用户意图和一次性副作用事件。
 */
sealed class SettingsContract {

    /**
     * 设置页UI状态（不可变数据类）
     */
    data class State(
        val staffName: String,
        val staffPhone: String,
        val roleName: String,
        val currentLanguageTag: String,
        val supportPhone: String,
        val aboutUsCompanyName: String,
        val aboutUsVersionName: String,
        val aboutUsContactPhone: String,
        val aboutUsWebsiteOrAddress: String,
        val aboutUsDescriptionRes: Int,
        val isShowLanguageDialog: Boolean,
        val isShowSupportDialog: Boolean,
        val isShowAboutDialog: Boolean,
        val isShowExitDialog: Boolean,
        val isShowChangePasswordDialog: Boolean,
        val isChangingPassword: Boolean,
        val items: List<SettingItem>,
        val isRtl: Boolean = false
    ) : BaseContract.UiState {
        /**
         * Holds the factory for the starting state, so callers never have to fill in every
         * constructor argument.
         */
        companion object {
            /**
             * Builds a new State on each call. All dialog flags and isChangingPassword start
             * false, and isRtl keeps its default false. The list holds eight items in a fixed
             * order: index 0 is the language entry, 1 is change password, 5 is customer service, 6
             * is about us and 7 is safe exit.
             */
            fun initial() = State(
                staffName = "示例用户",
                staffPhone = "13800000000",
                roleName = "超级管理员",
                currentLanguageTag = "zh",
                supportPhone = "13800000000",
                aboutUsCompanyName = "Example Corp",
                aboutUsVersionName = "v1.0",
                aboutUsContactPhone = "13800000000",
                aboutUsWebsiteOrAddress = "示例地址",
                aboutUsDescriptionRes = R.string.about_us_description,
                isShowLanguageDialog = false,
                isShowSupportDialog = false,
                isShowAboutDialog = false,
                isShowExitDialog = false,
                isShowChangePasswordDialog = false,
                isChangingPassword = false,
                items = listOf(
                    SettingItem(
                        titleRes = R.string.language_preference,
                        backgroundColor = Color(0xFF00C0E8),
                        iconColor = Color(0xFF0088FF),
                        icon = Icons.Filled.Language
                    ),
                    SettingItem(
                        titleRes = R.string.change_Password,
                        backgroundColor = Color(0xFFFFCC00),
                        iconColor = Color(0xFFFF383C),
                        icon = Icons.Filled.Lock
                    ),
                    SettingItem(
                        titleRes = R.string.merchant_setting,
                        backgroundColor = Color(0xFFFF9500),
                        iconColor = Color(0xFFFF2D55),
                        icon = Icons.Filled.Settings
                    ),
                    SettingItem(
                        titleRes = R.string.staff_management,
                        backgroundColor = Color(0xFF34C759),
                        iconColor = Color(0xFF00C0E8),
                        icon = Icons.Filled.People
                    ),
                    SettingItem(
                        titleRes = R.string.business_hours,
                        backgroundColor = Color(0xFF34C759),
                        iconColor = Color(0xFFFF9500),
                        icon = Icons.Filled.Schedule
                    ),
                    SettingItem(
                        titleRes = R.string.contact_customer_service,
                        backgroundColor = Color(0xFF00C0E8),
                        iconColor = Color(0xFF34C759),
                        icon = Icons.Filled.SupportAgent
                    ),
                    SettingItem(
                        titleRes = R.string.about_us,
                        backgroundColor = Color(0xFFCB30E0),
                        iconColor = Color(0xFF6155F5),
                        icon = Icons.Filled.Info
                    ),
                    SettingItem(
                        titleRes = R.string.safe_exit,
                        backgroundColor = Color(0xFFCB30E0),
                        iconColor = Color(0xFFFF2D55),
                        icon = Icons.Filled.Logout
                    )
                )
            )
        }
    }

    /**
     * 设置页用户意图（密封类）
     */
    sealed class Intent : BaseContract.Intent {
        /**
         * Carries no payload. The intent alone names the request.
         */
        data object LoadLocalData : Intent()
        /**
         * Carries a language tag in the same string form as State.currentLanguageTag, whose
         * initial value is "zh".
         */
        data class SelectLanguage(val languageTag: String) : Intent()
        /**
         * One of the dismiss intents that each pair with a separate dialog flag in State.
         */
        data object DismissLanguageDialog : Intent()
        data object DismissSupportDialog : Intent()
        data object DismissAboutDialog : Intent()
        /**
         * Holds a position in State.items, not an identifier. With the initial list the valid
         * range is 0 to 7. For example, ClickItem(6) refers to the about-us item.
         */
        data class ClickItem(val index: Int) : Intent()
        /**
         * Carries no number. The number to call has to come from State, for example supportPhone.
         */
        data object ConfirmSupportCall : Intent()
        /**
         * Confirmation from the exit dialog. It carries no payload.
         */
        data object ConfirmExit : Intent()
        data object DismissExitDialog : Intent()
        /**
         * Dismiss intent for the dialog whose visibility is held in isShowChangePasswordDialog.
         */
        data object DismissChangePasswordDialog : Intent()
        /**
         * Carries the Boolean that matches the State.isRtl field.
         */
        data class SetRtl(val isRtl: Boolean) : Intent()
        /**
         * Holds the three entered strings exactly as typed. This type does no trimming or
         * comparison, so nothing here checks that newPassword equals confirmPassword.
         */
        data class ChangePassword(
            val oldPassword: String,
            val newPassword: String,
            val confirmPassword: String
        ) : Intent()
    }

    /**
     * 设置页一次性副作用事件（密封类）
     */
    sealed class SideEffect : BaseContract.SideEffect {
        /**
         * Carries the phone number string to dial, in the same form as the phone fields in State.
         */
        data class DialPhone(val phone: String) : SideEffect()
        /**
         * Carries no data. It asks the host to rebuild the current screen.
         */
        data object RecreateActivity : SideEffect()
        /**
         * Carries the language tag to apply, in the same string form as
         * SelectLanguage.languageTag.
         */
        data class ApplyLanguage(val languageTag: String) : SideEffect()
        /**
         * Parameterless request to refresh the app.
         */
        data object RefreshApp : SideEffect()
        /**
         * Holds an Android resource ID rather than literal text, like aboutUsDescriptionRes, so
         * the message is resolved in the current language when it is shown.
         */
        data class ShowError(val messageRes: Int) : SideEffect()
        /**
         * Navigation event with no arguments, like the two that follow.
         */
        data object NavigateToBusinessHours : SideEffect()
        data object NavigateToMerchantSetting : SideEffect()
        data object NavigateToStaffManagement : SideEffect()
        /**
         * Carries no data. It only signals that the change-password request finished successfully.
         */
        data object ChangePasswordSuccess : SideEffect()
    }
}
