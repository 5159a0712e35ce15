/*
 * Draws the row for the template at a given index and wires up its edit action.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplate

class FlavorTemplateItem(
    private val items: List<FlavorTemplate>,
    private val onEdit: (FlavorTemplate) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        // The title falls back to nameUg when nameZh is empty or only whitespace, and remember
        // builds a new callback only when onEdit or the item changes.
        TemplateRow(
            title = item.nameZh.ifBlank { item.nameUg },
            values = item.valuesZh,
            onEdit = remember(onEdit, item) { FlavorTemplateEditCallback(onEdit, item) },
        )
    }
}
