/*
 * Toggles one food in a pending selection keyed by food id, and assigns a new map to the state
 * instead of mutating the old one.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.runtime.MutableState
import cn.com.garmerio.psr_boss_assistant.data.Food

internal class TogglePendingFoodClick(
    private val pendingSelected: Boolean,
    private val food: Food,
    private val pendingSelection: MutableState<Map<Long, Food>>,
) : () -> Unit {
    override fun invoke() {
        // Whether to add or remove is decided when the handler is built, not by reading the
        // current map.
        pendingSelection.value =
            if (pendingSelected) {
                pendingSelection.value - food.id
            } else {
                pendingSelection.value + (food.id to food)
            }
    }
}
