/*
 * Gives a content-type function over category indexes that yields null for each valid index.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

class CategorySidebarContentType(
    private val items: List<FoodCategory>,
) : (Int) -> Any? {
    // Touches the item so the index is checked; no content type is used.
    override fun invoke(index: Int): Any? = null.also { items[index] }
}
