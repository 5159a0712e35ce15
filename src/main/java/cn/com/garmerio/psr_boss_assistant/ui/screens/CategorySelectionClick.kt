/*
 * Click handler object that, when invoked, reports the held category's id to onSelect.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

internal class CategorySelectionClick(
    private val onSelect: (Long) -> Unit,
    private val category: FoodCategory,
) : () -> Unit {
    override fun invoke() {
        onSelect(category.id)
    }
}
