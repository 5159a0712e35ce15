/*
 * Maps a list index to a key by applying key to items[i].
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

class ItemsKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any {
        val item = items[i]
        return key(item)
    }
}
