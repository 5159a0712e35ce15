/*
 * Maps a list position to the key computed for the category there; an index outside items throws.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

internal class CategoryItemKeyLookup(
    private val key: (FoodCategory) -> kotlin.Any,
    private val items: kotlin.collections.List<FoodCategory>,
) : (kotlin.Int) -> kotlin.Any {
    override fun invoke(i: kotlin.Int): kotlin.Any = key(items[i])
}
