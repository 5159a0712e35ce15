/*
 * Reads the combo items, old price and language tag from the edit combination state and renders
 * them through ComboItemsSection, turning quantity edits and removals into view model intents and
 * raising a caller-owned visibility flag.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.com.garmerio.psr_boss_assistant.vm.EditCombinationContract
import cn.com.garmerio.psr_boss_assistant.vm.EditCombinationViewModel

// Combo items list item of the edit combination screen, wiring quantity and removal
// actions to the view model.
@Composable
private fun EditCombinationItemContent(
    state: EditCombinationContract.State,
    model: EditCombinationViewModel,
    visibleState: MutableState<Boolean>,
    scope: LazyItemScope
) {
    val comboItems = state.comboItems
    val oldPrice = state.oldPrice
    val languageTag = state.languageTag
    // Only ever sets the flag to true; nothing here resets it, so whoever holds visibleState must
    // clear it.
    val onShow = { visibleState.value = true }
    // The quantity reaches the intent as the raw String, with no parsing or checking at this
    // level.
    val onQuantityChange: (Long, String) -> Unit = { itemId, quantity ->
        model.setIntent(EditCombinationContract.Intent.ChangeItemQuantity(itemId, quantity))
    }
    val onRemoveItem: (Long) -> Unit = { itemId ->
        model.setIntent(EditCombinationContract.Intent.RemoveComboItem(itemId))
    }

    ComboItemsSection(
        comboItems = comboItems,
        oldPrice = oldPrice,
        languageTag = languageTag,
        onShow = onShow,
        onQuantityChange = onQuantityChange,
        onRemoveItem = onRemoveItem
    )

}
