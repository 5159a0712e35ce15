/*
 * Defines the state, intents and side effects for a screen that manages order and food remarks,
 * each with a Chinese and a Uyghur name. State keeps both remark lists side by side, and
 * selectedType decides which list getCurrentRemarks returns. Intents carry user actions such as
 * create, update, delete and reordering, while side effects report one-off outcomes such as
 * success or an error.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.Remark

abstract class RemarkManagementContract {
    data class State(
        val isLoading: Boolean,
        val hasLoaded: Boolean,
        val languageTag: String,
        val selectedType: RemarkType,
        val orderRemarks: List<Remark>,
        val foodRemarks: List<Remark>,
        val isSortMode: Boolean
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starts neither loading nor loaded, with language "zh", the order type selected,
             * empty lists and sort mode off.
             */
            fun initial() = State(
                isLoading = false,
                hasLoaded = false,
                languageTag = "zh",
                selectedType = RemarkType.Order,
                orderRemarks = emptyList(),
                foodRemarks = emptyList(),
                isSortMode = false
            )
        }

        fun getCurrentRemarks(): List<Remark> {
            // Any type other than Order falls through to foodRemarks.
            return if (selectedType == RemarkType.Order) orderRemarks else foodRemarks
        }
    }

    sealed class Intent : BaseContract.Intent {
        data object LoadRemarks : Intent()
        data class SelectType(val type: RemarkType) : Intent()
        data class CreateRemark(
            val type: RemarkType,
            val nameZh: String,
            val nameUg: String
        ) : Intent()
        data class UpdateRemark(
            val type: RemarkType,
            val remark: Remark,
            val nameZh: String,
            val nameUg: String
        ) : Intent()
        data class DeleteRemark(
            val type: RemarkType,
            val remarkId: Int
        ) : Intent()
        data object EnterSortMode : Intent()
        data object ExitSortMode : Intent()
        /**
         * Unlike create, update and delete, this intent carries no RemarkType.
         */
        data class MoveRemark(val fromIndex: Int, val toIndex: Int) : Intent()
        data object SaveRemarkSort : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data object CreateRemarkSuccess : SideEffect()
        data object UpdateRemarkSuccess : SideEffect()
        /**
         * Wraps the Throwable itself rather than a message.
         */
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
