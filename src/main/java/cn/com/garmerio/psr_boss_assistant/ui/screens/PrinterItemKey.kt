/*
 * Maps a lazy-list index to a key by applying key to the printer at that index.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Printer

class PrinterItemKey(private val key: (Printer) -> Any, private val items: List<Printer>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
