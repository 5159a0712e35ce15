/*
 * Sets the quantity of every combo item whose food id matches and recomputes that item's subtotal
 * string, then writes the new list into state in one reduce.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>.changeItemQuantity(
    foodId: Long,
    quantity: String
) {
    val newItems = state.comboItems.map { item ->
        if (item.item_food_id == foodId) {
            // An unparseable quantity counts as 1 and an unparseable price as 0. For example,
            // quantity "3" on price "2.50" stores "7.50".
            val qty = quantity.toDoubleOrNull() ?: 1.0
            val price = item.item_price.toDoubleOrNull() ?: 0.0
            item.copy(
                quantity = quantity,
                subtotal = "%.2f".format(qty * price)
            )
        } else {
            item
        }
    }
    reduce {
        state.copy(comboItems = newItems)
    }
}
