/*
 * Draws the row for the spec template at a given index and wires up its edit action.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate

class SpecTemplateItem(
    private val items: List<SpecTemplate>,
    private val onEdit: (SpecTemplate) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        // A blank nameZh, meaning empty or only whitespace, gives a title of nameUg, and remember
        // builds a new callback only when onEdit or the item changes.
        TemplateRow(
            title = item.nameZh.ifBlank { item.nameUg },
            values = item.valuesZh,
            onEdit = remember(onEdit, item) { SpecTemplateEditCallback(onEdit, item) },
        )
    }
}
