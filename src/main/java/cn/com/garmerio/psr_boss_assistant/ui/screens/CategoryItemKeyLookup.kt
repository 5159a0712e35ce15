/*
 * Maps a list position to the key computed for the category there; an index outside items throws.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

internal class CategoryItemKeyLookup(
    private val key: (FoodCategory) -> Any,
    private val items: List<FoodCategory>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
