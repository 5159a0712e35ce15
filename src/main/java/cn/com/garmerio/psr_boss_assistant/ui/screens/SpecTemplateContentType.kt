/*
 * Maps a list index to a content type for a spec template list, and an index outside the list
 * still throws.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate

class SpecTemplateContentType(
    private val items: List<SpecTemplate>,
) : (Int) -> Any? {
    // Reads the item but gives every row the same (null) content type.
    override fun invoke(index: Int): Any? = items[index].let { null }
}
