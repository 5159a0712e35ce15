/*
 * Sorts printers by id, highest first; every item is cast to Printer, so other types throw.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Printer

import kotlin.comparisons.compareValues

class PrinterIdDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as Printer).id, (a as Printer).id)
}
