/*
 * Lets a key function that needs an index and an item be called with only the index, by fetching
 * the item from items.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate

class SpecTemplateKey(
    private val key: (Int, SpecTemplate) -> Any,
    private val items: List<SpecTemplate>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
