/*
 * Defines the contract for a merchant-setting screen: an immutable State with loading and saving
 * flags, the MerchantSetting and two toggle-plus-password pairs. Intents cover loading, editing
 * each field and saving, and SideEffects carry one-off errors, messages and save success.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import androidx.annotation.StringRes
import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.MerchantSetting

abstract class MerchantSettingContract {
    /**
     * setting starts as null, and each toggle and password is its own field with a matching
     * Intent.
     */
    data class State(
        val isLoading: Boolean = false,
        val isSaving: Boolean = false,
        val setting: MerchantSetting? = null,

        val enableCreateMemberPassword: Boolean = false,
        val createMemberPassword: String = "",

        val enableRechargePassword: Boolean = false,
        val rechargePassword: String = ""
    ): BaseContract.UiState {
        companion object {
            /**
             * isSaving is not passed, so it takes its default of false, and the result equals
             * State().
             */
            fun initial() = State(
                isLoading = false,
                setting = null,

                enableCreateMemberPassword = false,
                createMemberPassword = "",

                enableRechargePassword = false,
                rechargePassword = "",
            )
        }
    }

    sealed class Intent: BaseContract.Intent {
        data object LoadSetting : Intent()

        data class OnEnableCreateMemberPasswordChange(val enabled: Boolean) : Intent()
        data class OnCreateMemberPasswordChange(val password: String) : Intent()

        data class OnEnableRechargePasswordChange(val enabled: Boolean) : Intent()
        data class OnRechargePasswordChange(val password: String) : Intent()

        data object SaveSetting : Intent()
    }

    sealed class SideEffect: BaseContract.SideEffect {
        /**
         * ShowError holds an Android string resource id rather than text, while ShowMessage holds
         * literal text.
         */
        data class ShowError(@param:StringRes val messageRes: Int) : SideEffect()
        data class ShowMessage(val message: String) : SideEffect()
        data object SaveSuccess : SideEffect()
    }
}
