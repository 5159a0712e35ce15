/*
 * Removes a food from the combo being edited.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun removeComboItem(
    syntax: Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>,
    foodId: Long
) {
    syntax.reduce {
        // Drops every item with that food id; an unknown id leaves the list unchanged.
        state.copy(comboItems = state.comboItems.filter { it.item_food_id != foodId })
    }
}
