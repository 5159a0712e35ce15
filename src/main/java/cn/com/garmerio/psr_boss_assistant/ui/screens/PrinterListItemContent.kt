/*
 * Draws one printer row of a lazy list as a PrinterCard with bind, edit and delete actions. The
 * lazy list calls invoke with the scope and the index; the printer, its food count and the
 * language tag are looked up from state. Three remembered actions, a BindPrinterAction, an
 * EditPrinterAction and a ClickDeletePrinterAction, are rebuilt only when the view model instance
 * or the printer changes, and all three are passed to the card.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cn.com.garmerio.psr_boss_assistant.data.Printer
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListContract
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListViewModel

class PrinterListItemContent(private val items: List<Printer>, private val state: PrinterListContract.State, private val viewModel: PrinterListViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, so this list has to match the one the lazy list counts.
        val printer = items[index]
        // A printer id missing from foodCounts shows as 0.
        val foodCount = state.foodCounts[printer.id] ?: 0
        val languageTag = state.languageTag

        // viewModel and printer are the keys, so an equal but new printer object keeps the earlier
        // action.
        val onBind = remember(viewModel, printer) { BindPrinterAction(viewModel, printer) }
        val onEdit = remember(viewModel, printer) { EditPrinterAction(viewModel, printer) }
        val onDelete = remember(viewModel, printer) { ClickDeletePrinterAction(viewModel, printer) }

        PrinterCard(printer, foodCount, languageTag, onBind, onEdit, onDelete)
    }
}
