/*
 * Always yields null, but reading items[index] first makes an out-of-range index throw.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

// Reads the item at the index and yields a null content type
internal class CategoryListDefaultContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { items[index]; return null }
}
