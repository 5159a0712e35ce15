/*
 * Maps a position to the key computed from that index and the item stored there.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

internal class TemplateItemKeyLookup<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
