/*
 * Content-type function that returns null for every item, giving all items one type.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

object NoContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
