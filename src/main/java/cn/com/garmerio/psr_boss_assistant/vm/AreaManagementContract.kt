/*
 * Groups the immutable UI state, the requests that can be sent, and the one-off events emitted for
 * area management, each typed against BaseContract so the three fit the shared contract pattern.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.Area

/**
 * 区域管理的状态、意图与副作用协议。
 * 状态维护区域列表及语言标识。
 */
abstract class AreaManagementContract {

    data class State(
        val isLoading: Boolean,
        val hasLoaded: Boolean,
        val languageTag: String,
        val areas: List<Area>
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starts idle with an empty list, so hasLoaded is what separates "not fetched yet"
             * from "fetched and empty"; the language tag defaults to "zh".
             */
            fun initial() = State(
                isLoading = false,
                hasLoaded = false,
                languageTag = "zh",
                areas = emptyList()
            )
        }
    }

    sealed class Intent : BaseContract.Intent {
        data object LoadAreas : Intent()
        data class SaveArea(val area: Area) : Intent()
        /**
         * Deletion needs only the id, while SaveArea carries the whole Area.
         */
        data class DeleteArea(val areaId: Int) : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
        data object SaveAreaSuccess : SideEffect()
    }
}
