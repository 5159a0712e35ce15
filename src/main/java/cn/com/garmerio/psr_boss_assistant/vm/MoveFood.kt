/*
 * Reorders foods in the active category during sort mode, updating both the flat foods list and
 * the matching category so they stay consistent.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<DishManagementContract.State, DishManagementContract.SideEffect>.moveFood(fromIndex: Int, toIndex: Int) {
    if(!state.isSortMode || fromIndex < 0 || fromIndex >= state.foods.size 
        || toIndex < 0 || toIndex >= state.foods.size || fromIndex == toIndex) {
        return
    }

    val foods = state.foods.toMutableList().apply {
        // Removing first shifts later items down, so toIndex refers to the shortened list: moving
        // [A,B,C] from 0 to 2 gives [B,C,A].
        add(toIndex, removeAt(fromIndex))
    }
    val categories = state.categories.mapIndexed { index, category -> 
        if(index == state.activeCategoryIndex) {
            category.copy(foods = foods)
        } else {
            category
        }
    }

    reduce { state.copy(foods = foods, categories = categories) }
}
