/*
 * Maps a list position to contentType's result for the category there, possibly null; an index
 * outside items throws.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

internal class CategoryItemTypeLookup(
    private val contentType: (FoodCategory) -> kotlin.Any?,
    private val items: kotlin.collections.List<FoodCategory>,
) : (kotlin.Int) -> kotlin.Any? {
    override fun invoke(i: kotlin.Int): kotlin.Any? = contentType(items[i])
}
