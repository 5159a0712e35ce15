/*
 * Wraps an (index, food) key function as an index-only function, fetching the dish from the list
 * itself.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Food

class DishListItemKey(
    private val key: (Int, Food) -> Any,
    private val items: List<Food>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
