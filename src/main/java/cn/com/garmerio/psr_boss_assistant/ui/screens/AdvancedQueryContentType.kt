/*
 * Index-to-content-type adapter that looks up the item, then applies contentType to it.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

internal class AdvancedQueryContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
