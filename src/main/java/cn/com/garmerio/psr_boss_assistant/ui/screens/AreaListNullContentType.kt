/*
 * Function object that returns null whatever argument it is given.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

// Maps any item to a null content type
internal object AreaListNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
