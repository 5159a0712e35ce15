/*
 * Draws one printer row of a lazy list as a PrinterCard with bind, edit and delete actions. The
 * lazy list calls invoke with the scope, the index, the composer and change flags. The method
 * folds those flags into dirty and either skips the whole group or looks up the printer, its food
 * count and the language tag from state. Three remembered slots, read in a fixed order, hold a
 * BindPrinterAction, an EditPrinterAction and a ClickDeletePrinterAction. Each is rebuilt only
 * when the view model instance or the printer changes, and all three are passed to the card.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import cn.com.garmerio.psr_boss_assistant.data.Printer
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListContract
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListViewModel

import kotlin.jvm.functions.Function4

class PrinterListItemContent(private val items: List<Printer>, private val state: PrinterListContract.State, private val viewModel: PrinterListViewModel) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Mask 6 holds the scope flags and mask 0x30 the index flags; a 0 in a slot means unknown,
        // so the composer compares the value itself.
        if (changed and 6 == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // For example, dirty 0x92 (146) with the force bit clear skips the row, while 0x93 or any
        // slot marked changed runs the body.
        if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // index must lie within items, so this list has to match the one the lazy list counts.
            val printer = items[index]
            composer.startReplaceGroup(-1174547981)
            sourceInformation(composer, "CN(printer)*181@8159L140,184@8347L140,187@8537L140,177@7909L799:PrinterListScreen.kt#pi99bs")
            // A printer id missing from foodCounts shows as 0.
            val foodCount = state.foodCounts[printer.id] ?: 0
            val languageTag = state.languageTag

            sourceInformationMarkerStart(composer, 654855357, "CC(remember):PrinterListScreen.kt#9igjgp")
            // viewModel is compared by identity and printer by equality, so an equal but new
            // printer object keeps the earlier action.
            val bindInvalid = composer.changedInstance(viewModel) or composer.changed(printer)
            // Each rememberedValue call reads the next slot, so the bind, edit and delete blocks
            // must keep this order.
            var rememberedBind = composer.rememberedValue()
            if (bindInvalid || rememberedBind === Composer.Empty) {
                rememberedBind = BindPrinterAction(viewModel, printer)
                composer.updateRememberedValue(rememberedBind)
            }
            @Suppress("UNCHECKED_CAST")
            val onBind = rememberedBind as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, 654861373, "CC(remember):PrinterListScreen.kt#9igjgp")
            val editInvalid = composer.changedInstance(viewModel) or composer.changed(printer)
            var rememberedEdit = composer.rememberedValue()
            if (editInvalid || rememberedEdit === Composer.Empty) {
                rememberedEdit = EditPrinterAction(viewModel, printer)
                composer.updateRememberedValue(rememberedEdit)
            }
            @Suppress("UNCHECKED_CAST")
            val onEdit = rememberedEdit as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, 654867453, "CC(remember):PrinterListScreen.kt#9igjgp")
            val deleteInvalid = composer.changedInstance(viewModel) or composer.changed(printer)
            var rememberedDelete = composer.rememberedValue()
            if (deleteInvalid || rememberedDelete === Composer.Empty) {
                rememberedDelete = ClickDeletePrinterAction(viewModel, printer)
                composer.updateRememberedValue(rememberedDelete)
            }
            @Suppress("UNCHECKED_CAST")
            val onDelete = rememberedDelete as () -> Unit
            sourceInformationMarkerEnd(composer)

            val content: @Composable () -> Unit = {
                PrinterCard(printer, foodCount, languageTag, onBind, onEdit, onDelete)
            }
            // Runs the card with the composer handed in by the lazy list
            @Suppress("UNCHECKED_CAST")
            val renderContent = content as (Composer, Int) -> Unit
            // Passing 0 sets no force bit and no known-same flags for the card content.
            renderContent(composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // When skipped, the composer keeps the card drawn earlier and moves past its group.
        composer.skipToGroupEnd()
    }

}
