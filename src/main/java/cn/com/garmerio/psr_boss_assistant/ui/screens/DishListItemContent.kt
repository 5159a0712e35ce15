/*
 * Renders one dish row and picks the card by sort mode. In sort mode, a SortableDishCard gets the
 * index, the list state and onMoveDish. Otherwise, a SwipeableDishCard gets callbacks bound to
 * this dish.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable

import cn.com.garmerio.psr_boss_assistant.data.Food

class DishListItemContent(
    private val items: List<Food>,
    private val isSortMode: Boolean,
    private val languageTag: String,
    private val listState: LazyListState,
    private val onMoveDish: (Int, Int) -> Unit,
    private val onDisableFood: (Long) -> Unit,
    private val onEnableFood: (Long) -> Unit,
    private val onDeleteFood: (Long) -> Unit,
    private val onDishClick: (Food) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val food = items[index]
        if (isSortMode) {
            SortableDishCard(
                index,
                food,
                languageTag,
                listState,
                onMoveDish,
            )
        } else {
            // Each lambda captures this row's food, so disabling, enabling and deleting report its
            // id, and a click reports the whole Food.
            SwipeableDishCard(
                food,
                languageTag,
                { onDisableFood(food.id) },
                { onEnableFood(food.id) },
                { onDishClick(food) },
                { onDeleteFood(food.id) },
            )
        }
    }
}
