/*
 * Content-type function for indexed list items that always returns null; an index outside items
 * still throws before it returns.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

class ItemsIndexedNullContentType(
    private val items: List<Any>,
) : Function1<Int, Any?> {
    // The item is read but not used; every item has the same null content type.
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
