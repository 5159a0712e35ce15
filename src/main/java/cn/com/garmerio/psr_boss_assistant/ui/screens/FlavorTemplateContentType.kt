/*
 * Maps a list index to a content type for a template list, and an index outside the list still
 * throws.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplate

class FlavorTemplateContentType(
    private val items: List<FlavorTemplate>,
) : (Int) -> Any? {
    // Reads the item but gives every row the same (null) content type.
    override fun invoke(index: Int): Any? = items[index].let { null }
}
