/*
 * Maps a list index to a content type by applying contentType to items[i]; an out-of-range index
 * throws.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

class ItemsContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        val item = items[i]
        return contentType(item)
    }
}
