/*
 * Click handler that sends a ClickDelete intent for one fixed printer to the printer list view
 * model.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Printer
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListContract
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListViewModel


internal class ClickDeletePrinterAction(private val viewModel: PrinterListViewModel, private val printer: Printer) : Function0<Unit> {
    override fun invoke() {
        // The intent records the click only; this handler itself removes nothing.
        viewModel.setIntent(PrinterListContract.Intent.ClickDelete(printer))
    }
}
