/*
 * Gives a content-type function over dish indexes that yields null for each valid index.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Food

class DishListContentType(
    private val items: List<Food>,
) : (Int) -> Any? {
    // Touches the item so the index is checked; no content type is used.
    override fun invoke(index: Int): Any? = null.also { items[index] }
}
