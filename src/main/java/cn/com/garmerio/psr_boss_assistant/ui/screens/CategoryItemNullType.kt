/*
 * Content-type function that returns null for any item, whatever it is given.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

// Default content type for category items: every item has none.
internal object CategoryItemNullType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
