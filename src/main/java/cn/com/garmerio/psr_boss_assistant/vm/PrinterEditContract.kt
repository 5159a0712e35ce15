/*
 * Defines the immutable screen state, the user intents and the one-shot side effects for editing a
 * printer, all nested under one abstract holder that is never instantiated. Each Set intent
 * carries a single field value. Save carries nothing, so whatever State holds at that moment is
 * what gets saved.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract

abstract class PrinterEditContract {

    data class State(
        val printerId: Long,
        val isLoading: Boolean,
        val isSaving: Boolean,
        val isNetPrinter: Boolean,
        val nameZh: String,
        val nameUg: String,
        val serialNumber: String,
        val ip: String,
        val port: String,
        val printerType: Int,
        val languageType: Int,
        val printerSize: Int,
        val saved: Boolean,
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starting values are printer id 0, a network printer, empty text fields, port "9100"
             * kept as text, printer type 0, language type 1 and size 58.
             */
            fun initial() = State(
                printerId = 0L,
                isLoading = false,
                isSaving = false,
                isNetPrinter = true,
                nameZh = "",
                nameUg = "",
                serialNumber = "",
                ip = "",
                port = "9100",
                printerType = 0,
                languageType = 1,
                printerSize = 58,
                saved = false,
            )
        }
    }

    sealed class Intent : BaseContract.Intent {
        data class Load(val printerId: Long) : Intent()
        data class SetIsNetPrinter(val value: Boolean) : Intent()
        data class SetNameZh(val value: String) : Intent()
        data class SetNameUg(val value: String) : Intent()
        data class SetSerialNumber(val value: String) : Intent()
        data class SetIp(val value: String) : Intent()
        data class SetPort(val value: String) : Intent()
        data class SetPrinterType(val value: Int) : Intent()
        data class SetLanguageType(val value: Int) : Intent()
        data class SetPrinterSize(val value: Int) : Intent()
        /**
         * A data object with no payload, so every Save intent is equal to every other.
         */
        data object Save : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        /**
         * Saved is a one-shot event, unlike the saved flag in State, which stays set.
         */
        data object Saved : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()
        data class ShowMessage(val msg: String) : SideEffect()
    }
}
