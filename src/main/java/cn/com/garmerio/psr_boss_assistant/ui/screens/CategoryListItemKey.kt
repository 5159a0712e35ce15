/*
 * Builds an index-to-key function that passes both the index and the item at that index to key.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

// Resolves the key from the index and the item at that index
internal class CategoryListItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
