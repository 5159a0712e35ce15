/*
 * Maps a lazy-list index to the content type of the printer there; the lambda may return null.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Printer

class PrinterItemContentType(private val contentType: (Printer) -> Any?, private val items: List<Printer>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
