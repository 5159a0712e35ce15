/*
 * Maps a list position to contentType's result for the category there, possibly null; an index
 * outside items throws.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

internal class CategoryItemTypeLookup(
    private val contentType: (FoodCategory) -> Any?,
    private val items: List<FoodCategory>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
