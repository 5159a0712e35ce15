/*
 * Turns a key function taking an index and an item into one taking only the index, by looking the
 * item up in items.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplate

class FlavorTemplateKey(
    private val key: (Int, FlavorTemplate) -> Any,
    private val items: List<FlavorTemplate>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
