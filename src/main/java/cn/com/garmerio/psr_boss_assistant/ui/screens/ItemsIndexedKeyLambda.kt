/*
 * Turns an index into a key by reading items[i] and passing both the index and the item to key.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

class ItemsIndexedKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any {
        val item = items[i]
        return key(i, item)
    }
}
