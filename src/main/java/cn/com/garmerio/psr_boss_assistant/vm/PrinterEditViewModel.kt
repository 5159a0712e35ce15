/*
 * Holds the add/edit form for one printer as immutable state. Each Intent starts a small intent
 * block that copies one field into the state, Load fills the form from PrinterRepo, and Save
 * checks the form and sends it back. All changes go through reduce on state copies. One-time
 * outcomes the screen must react to (errors, messages, Saved) are posted as side effects rather
 * than stored. Load should come first, because the printerId it stores decides whether the
 * connection type may change and is the id that Save sends; zero means a new printer.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.Printer
import cn.com.garmerio.psr_boss_assistant.network.repo.PrinterRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class PrinterEditViewModel :
    BaseViewModel<PrinterEditContract.State, PrinterEditContract.Intent, PrinterEditContract.SideEffect>(){
    override fun initialState() = PrinterEditContract.State.initial()

    /**
     * Each branch returns the Job of the intent block it starts, so the when must stay exhaustive
     * over the Intent types. Save carries no value, so it is matched without is.
     */
    override fun handleIntents(intent: PrinterEditContract.Intent): Job {
        return when (intent) {
            is PrinterEditContract.Intent.Load -> load(intent.printerId)
            is PrinterEditContract.Intent.SetIsNetPrinter -> {
                setIsNetPrinter(intent.value)
            }
            is PrinterEditContract.Intent.SetNameZh -> {
                updateNameZh(intent.value)
            }
            is PrinterEditContract.Intent.SetNameUg -> {
                updateNameUg(intent.value)
            }
            is PrinterEditContract.Intent.SetSerialNumber -> {
                updateSerialNumber(intent.value)
            }
            is PrinterEditContract.Intent.SetIp -> {
                updateIp(intent.value)
            }
            is PrinterEditContract.Intent.SetPort -> {
                updatePort(intent.value)
            }
            is PrinterEditContract.Intent.SetPrinterType -> {
                updatePrinterType(intent.value)
            }
            is PrinterEditContract.Intent.SetLanguageType -> {
                updateLanguageType(intent.value)
            }
            is PrinterEditContract.Intent.SetPrinterSize -> {
                updatePrinterSize(intent.value)
            }
            PrinterEditContract.Intent.Save -> save()
        }
    }

    private fun setIsNetPrinter(value: Boolean) = intent {
        // 编辑已有打印机时，不允许修改连接类型
        if (state.printerId == 0L) {
            reduce { state.copy(isNetPrinter = value) }
        }
    }

    private fun updateNameZh(value: String) = intent {
        reduce { state.copy(nameZh = value) }
    }

    private fun updateNameUg(value: String) = intent {
        reduce { state.copy(nameUg = value) }
    }

    private fun updateSerialNumber(value: String) = intent {
        reduce { state.copy(serialNumber = value) }
    }

    private fun updateIp(value: String) = intent {
        reduce { state.copy(ip = value) }
    }

    /**
     * Port is kept as the raw typed text, so partial input survives editing; it is parsed only in
     * save.
     */
    private fun updatePort(value: String) = intent {
        reduce { state.copy(port = value) }
    }

    private fun updatePrinterType(value: Int) = intent {
        reduce { state.copy(printerType = value) }
    }

    private fun updateLanguageType(value: Int) = intent {
        reduce { state.copy(languageType = value) }
    }

    private fun updatePrinterSize(value: Int) = intent {
        reduce { state.copy(printerSize = value) }
    }

    private fun load(printerId: Long) = intent {
        // The id is stored before the early return, so a new printer (id 0) also records it; that
        // keeps setIsNetPrinter unlocked and makes Save send id 0.
        reduce { state.copy(printerId = printerId) }
        if (printerId == 0L) return@intent

        // isLoading is set on start and cleared on every path: in catch for thrown errors, and in
        // onSuccess and onFailure for Result values.
        PrinterRepo.getPrinter(printerId)
            .onStart { reduce { state.copy(isLoading = true) } }
            .catch { e ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(PrinterEditContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.onSuccess { printer ->
                    reduce {
                        // A stored port of zero or less is shown as 9100, e.g. 0 gives "9100"
                        // while 9101 gives "9101".
                        state.copy(
                            isLoading = false,
                            isNetPrinter = printer.isNetPrinter,
                            nameZh = printer.nameZh,
                            nameUg = printer.nameUg,
                            serialNumber = printer.serialNumber,
                            ip = printer.ip,
                            port = printer.port.takeIf { it > 0 }?.toString() ?: "9100",
                            printerType = printer.printerType,
                            languageType = printer.languageType,
                            printerSize = printer.printerSize,
                        )
                    }
                }.onFailure { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(PrinterEditContract.SideEffect.ShowError(e))
                }
            }
    }

    private fun save() = intent {
        // Names are trimmed once, and the trimmed values are both checked and saved.
        val nameZh = state.nameZh.trim()
        val nameUg = state.nameUg.trim()

        // Either name is enough; Save stops only when both are blank, e.g. nameZh "  " with nameUg
        // "x" passes.
        if (nameZh.isBlank() && nameUg.isBlank()) {
            postSideEffect(PrinterEditContract.SideEffect.ShowMessage("请填写打印机名称"))
            return@intent
        }

        // Only the field matching the connection type is required: the SN for a net printer, the
        // IP otherwise.
        if (state.isNetPrinter) {
            if (state.serialNumber.isBlank()) {
                postSideEffect(PrinterEditContract.SideEffect.ShowMessage("请填写云打印机 SN"))
                return@intent
            }
        } else {
            if (state.ip.isBlank()) {
                postSideEffect(PrinterEditContract.SideEffect.ShowMessage("请填写内网 IP 地址"))
                return@intent
            }
        }

        // The address field the type does not use is sent empty, so an IP or SN typed before
        // switching type is dropped. A port that does not parse, e.g. "" or "91a", becomes 9100.
        val printer = Printer(
            id = state.printerId,
            nameZh = nameZh,
            nameUg = nameUg,
            ip = if (state.isNetPrinter) "" else state.ip.trim(),
            port = state.port.trim().toIntOrNull() ?: 9100,
            printerType = state.printerType,
            languageType = state.languageType,
            isNetPrinter = state.isNetPrinter,
            serialNumber = if (state.isNetPrinter) state.serialNumber.trim() else "",
            printerSize = state.printerSize,
        )

        // isSaving is raised before the call and cleared on every outcome. saved is set only on
        // success, together with the Saved side effect.
        reduce { state.copy(isSaving = true) }
        PrinterRepo.savePrinter(printer)
            .catch { e ->
                reduce { state.copy(isSaving = false) }
                postSideEffect(PrinterEditContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.onSuccess {
                    reduce { state.copy(isSaving = false, saved = true) }
                    postSideEffect(PrinterEditContract.SideEffect.Saved)
                }.onFailure { e ->
                    reduce { state.copy(isSaving = false) }
                    postSideEffect(PrinterEditContract.SideEffect.ShowError(e))
                }
            }
    }
}
