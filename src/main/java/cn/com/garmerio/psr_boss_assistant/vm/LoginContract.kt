/*
 * Defines the login screen's MVI contract. State holds what the screen renders, Intent lists the
 * actions it can send, and SideEffect covers one-off events that are not kept in state.
 * State.initial supplies the starting values.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.Staff

abstract class LoginContract {
    data class State(
        val isLoading: Boolean,
        val isNeedToInit: Boolean,
        val staffPhone: String,
        val staffPassword: String,
        val activeInputNo: Int,
        val alertText: String,
        val staffs: List<Staff>,
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starts not loading, with empty phone, password and alert text, input number 0 and no
             * staffs.
             */
            fun initial() = State(
                isLoading = false,
                isNeedToInit = false,
                staffPhone = "",
                staffPassword = "",
                activeInputNo = 0,
                alertText = "",
                staffs = emptyList()
            )

        }
    }

    sealed class Intent : BaseContract.Intent {
        data object LoadStaffs : Intent()
        /**
         * Unlike its siblings, CheckStaffInfo is the sealed class's companion object rather than a
         * data object. A bare reference to Intent therefore also means this instance, and it gets
         * no generated toString.
         */
        companion object CheckStaffInfo : Intent()
        data object SwitchLanguage : Intent()
        data class OnInputFocusChanged(val no: Int) : Intent()
        data class OnStaffPhoneChanged(val newValue: String) : Intent()
        data class OnStaffPasswordChanged(val newValue: String) : Intent()
        data class OnStaffSelected(val index: Int) : Intent()
        data object Login : Intent()
    }

    /**
     * These are delivered as events instead of being stored in State. ShowError carries the
     * Throwable itself, not a message string.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowToast(val text: String) : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
