/*
 * Wraps an (index, category) key function as an index-only function, fetching the category from
 * the list itself.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

class CategorySidebarItemKey(
    private val key: (Int, FoodCategory) -> Any,
    private val items: List<FoodCategory>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
