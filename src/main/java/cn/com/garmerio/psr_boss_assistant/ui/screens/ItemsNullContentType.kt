/*
 * Content-type function that ignores its item and always returns null.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

object ItemsNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
