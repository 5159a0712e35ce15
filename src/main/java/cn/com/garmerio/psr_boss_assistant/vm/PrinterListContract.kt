/*
 * Holds the state, input intents and one-off side effects for a printer list screen with a delete
 * confirmation dialog. Intents are the inputs. State keeps the printer list, per-printer food
 * counts and the dialog target. SideEffect carries messages, errors and navigation by printer id.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.Printer

abstract class PrinterListContract {
    data class State(
        val isLoading: Boolean,
        /** 语言标签 */
        val languageTag: String,
        val printers: List<Printer>,
        /** 每台打印机绑定的菜品数，key = printerId */
        val foodCounts: Map<Long, Int>,
        val tab: Int,
        /** 当前正在弹出删除确认框的打印机；null 表示对话框不显示 */
        val deleteTarget: Printer?,
        /** 目标打印机已绑定的菜品数；用于区分直接删除与级联删除 */
        val deleteBoundCount: Int,
        /** 是否正在执行删除操作 */
        val isDeleting: Boolean
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starting state: not loading, language tag "zh", no printers, first tab, and the
             * delete dialog hidden because deleteTarget is null.
             */
            fun initial() = State(
                isLoading = false,
                languageTag = "zh",
                printers = emptyList(),
                foodCounts = emptyMap(),
                tab = 0,
                deleteTarget = null,
                deleteBoundCount = 0,
                isDeleting = false
            )
        }
    }

    sealed class Intent : BaseContract.Intent {
        data object Load : Intent()
        data class SwitchTab(val tab: Int) : Intent()
        data class CreatePrinter(val isNet: Boolean) : Intent()
        data class EditPrinter(val printer: Printer) : Intent()
        data class BindPrinter(val printer: Printer) : Intent()
        data class ClickDelete(val printer: Printer) : Intent()
        /**
         * These confirm intents carry no printer, so the printer to delete can only come from
         * State.deleteTarget, which ClickDelete supplies.
         */
        data object ConfirmDelete : Intent()
        data object ConfirmUnbindAndDelete : Intent()
        data object DismissDeleteDialog : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowMessage(val msg: String) : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()
        /**
         * Navigation effects pass only the printer id, not the Printer object.
         */
        data class NavigateToEdit(val printerId: Long) : SideEffect()
        data class NavigateToBind(val printerId: Long) : SideEffect()
    }
}
