/*
 * Click handler that sends a BindPrinter intent for one fixed printer to the printer list view
 * model.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Printer
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListContract
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListViewModel


internal class BindPrinterAction(private val viewModel: PrinterListViewModel, private val printer: Printer) : Function0<Unit> {
    override fun invoke() {
        // Each call builds a new intent, so repeated taps send repeated intents.
        viewModel.setIntent(PrinterListContract.Intent.BindPrinter(printer))
    }
}
