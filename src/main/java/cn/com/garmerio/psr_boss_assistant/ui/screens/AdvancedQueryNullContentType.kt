/*
 * A function object returning null for any argument it receives.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

// Maps any item to a null content type
internal object AdvancedQueryNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
