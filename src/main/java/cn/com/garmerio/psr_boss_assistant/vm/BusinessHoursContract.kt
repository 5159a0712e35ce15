/*
 * Groups the state, requests and one-off events for the business-hours cut-off setting, each typed
 * against BaseContract's shared contract interfaces.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract

/**
 * 营业设置的状态、意图与副作用协议。
 */
abstract class BusinessHoursContract {

    data class State(
        val isLoading: Boolean,
        val hasLoaded: Boolean,
        val cutHour: Int,
        val isSaving: Boolean
    ) : BaseContract.UiState {
        companion object {
            /**
             * The cut hour starts at 0 before anything loads, so hasLoaded is what separates this
             * default from a loaded 0.
             */
            fun initial() = State(
                isLoading = false,
                hasLoaded = false,
                cutHour = 0,
                isSaving = false
            )
        }
    }

    sealed class Intent : BaseContract.Intent {
        data object LoadCutHour : Intent()
        /**
         * The hour travels as a plain Int; no range is checked here.
         */
        data class SaveCutHour(val cutHour: Int) : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
        data object SaveSuccess : SideEffect()
    }
}
