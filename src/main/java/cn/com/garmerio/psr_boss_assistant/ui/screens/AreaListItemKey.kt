/*
 * Converts an item-to-key function into index-to-key lookups over a fixed list.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

// Resolves the key of the item at the given index
internal class AreaListItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
