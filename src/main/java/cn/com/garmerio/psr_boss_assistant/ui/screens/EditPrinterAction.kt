/*
 * Click handler that sends an EditPrinter intent for one fixed printer to the printer list view
 * model.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Printer
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListContract
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListViewModel


internal class EditPrinterAction(private val viewModel: PrinterListViewModel, private val printer: Printer) : Function0<Unit> {
    override fun invoke() {
        // Each call builds a new intent from the printer captured at construction.
        viewModel.setIntent(PrinterListContract.Intent.EditPrinter(printer))
    }
}
