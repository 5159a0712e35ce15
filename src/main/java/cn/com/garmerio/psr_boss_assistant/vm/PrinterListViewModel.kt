/*
 * Drives the printer list screen by turning each incoming intent into a coroutine Job that either
 * updates the screen state or posts a one-off side effect. Loading fills the state with printers
 * and per-printer food counts from PrinterRepo. Deleting is two steps: clickDelete records the
 * target and its food count, then a confirm intent sends the delete request for that stored
 * target. Navigation intents only emit side effects and leave the state alone.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.Printer
import cn.com.garmerio.psr_boss_assistant.network.repo.PrinterRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class PrinterListViewModel :
    BaseViewModel<PrinterListContract.State, PrinterListContract.Intent, PrinterListContract.SideEffect>() {

    override fun initialState() = PrinterListContract.State.initial()

    /**
     * Each branch returns the Job from intent, so the caller can track or cancel it; CreatePrinter
     * passes 0L as the id to the edit screen.
     */
    override fun handleIntents(intent: PrinterListContract.Intent): Job = when (intent) {
        PrinterListContract.Intent.Load -> load()
        is PrinterListContract.Intent.SwitchTab -> switchTab(intent.tab)
        is PrinterListContract.Intent.CreatePrinter -> navigateToEdit(0L)
        is PrinterListContract.Intent.EditPrinter -> navigateToEdit(intent.printer.id)
        is PrinterListContract.Intent.BindPrinter -> navigateToBind(intent.printer.id)
        is PrinterListContract.Intent.ClickDelete -> clickDelete(intent.printer)
        // Both confirm intents share confirmDelete and differ only in the forceUnbind flag sent to
        // the repository.
        PrinterListContract.Intent.ConfirmDelete -> confirmDelete(forceUnbind = false)
        PrinterListContract.Intent.ConfirmUnbindAndDelete -> confirmDelete(forceUnbind = true)
        PrinterListContract.Intent.DismissDeleteDialog -> dismissDeleteDialog()
    }

    /**
     * The tab index is stored as given, with no range check.
     */
    private fun switchTab(tab: Int) = intent {
        reduce { state.copy(tab = tab) }
    }

    private fun navigateToEdit(printerId: Long) = intent {
        postSideEffect(PrinterListContract.SideEffect.NavigateToEdit(printerId))
    }


    private fun navigateToBind(printerId: Long) = intent {
        postSideEffect(PrinterListContract.SideEffect.NavigateToBind(printerId))
    }

    /**
     * Clearing deleteTarget also makes a later confirm a no-op until a printer is picked again.
     */
    private fun dismissDeleteDialog() = intent {
        reduce { state.copy(deleteTarget = null, deleteBoundCount = 0) }
    }

    /**
     * The language tag is read once, before the request, and written both when loading starts and
     * on success.
     */
    private fun load() = intent {
        val lang = LocalSettingUtils.currentLanguageTag
        PrinterRepo.getPrinters()
            .onStart {
                reduce { state.copy(isLoading = true, languageTag = lang) }
            }
            .catch {
                reduce { state.copy(isLoading = false) }
                postSideEffect(PrinterListContract.SideEffect.ShowError(it))
            }
            .collect { result ->
                result
                    .onSuccess { (printers, foodCounts) ->
                        reduce { state.copy(isLoading = false, languageTag = lang, printers = printers, foodCounts = foodCounts) }
                    }
                    .onFailure {
                        reduce { state.copy(isLoading = false) }
                        postSideEffect(PrinterListContract.SideEffect.ShowError(it))
                    }
            }
    }

    private fun clickDelete(printer: Printer) = intent {
        // A printer missing from foodCounts counts as 0; for example, with foodCounts {5: 3}, id 5
        // gives deleteBoundCount 3 and id 7 gives 0.
        val count = state.foodCounts[printer.id] ?: 0
        if (count > 0) {
            reduce { state.copy(deleteTarget = printer, deleteBoundCount = count) }
        } else {
            reduce { state.copy(deleteTarget = printer, deleteBoundCount = 0) }
        }
    }

    private fun confirmDelete(forceUnbind: Boolean) = intent {
        // Returns without any request when no delete target is stored.
        val target = state.deleteTarget ?: return@intent
        reduce { state.copy(isDeleting = true) }
        PrinterRepo.deletePrinter(target.id, forceUnbind)
            .onStart { }
            .catch {
                reduce { state.copy(isDeleting = false) }
                postSideEffect(PrinterListContract.SideEffect.ShowError(it))
            }
            .collect { result ->
                result
                    .onSuccess {
                        // On success the printer is dropped from the local list without reloading,
                        // and foodCounts keeps its entry.
                        reduce {
                            state.copy(
                                printers = state.printers.filter { it.id != target.id },
                                deleteTarget = null,
                                deleteBoundCount = 0,
                                isDeleting = false
                            )
                        }
                        postSideEffect(PrinterListContract.SideEffect.ShowMessage("已删除"))
                    }
                    .onFailure {
                        // A failed delete also clears the target, so the user must start the
                        // delete again.
                        reduce { state.copy(deleteTarget = null, deleteBoundCount = 0, isDeleting = false) }
                        postSideEffect(PrinterListContract.SideEffect.ShowError(it))
                    }
            }
    }
}
