/*
 * Content-type function by index that always returns null; an index outside items still throws
 * when the item is read.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

// Default content type for template items: the item is read, but no type is given.
internal class TemplateItemNullType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
