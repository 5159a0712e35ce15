/*
 * Pairs a FoodCategory with its click callback to form a zero-argument handler.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

internal class CategoryClick(private val onCategoryClick: (FoodCategory) -> Unit, private val category: FoodCategory) : () -> Unit {
    override fun invoke() = onCategoryClick(category)
}
