/*
 * Renders one area card per index. The area is read from the stored list, and each of the three
 * callbacks is bound to that area as a no-argument handler.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cn.com.garmerio.psr_boss_assistant.data.Area

// Renders the area card at the given index.
// operator fun invoke makes instances directly callable at the call site.
internal class AreaListItemContent(
    private val items: List<Area>,
    private val languageTag: String,
    private val onTablesClick: (Area) -> Unit,
    private val onEditClick: (Area) -> Unit,
    private val onDeleteClick: (Area) -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must be within items, or the list access throws.
        val area = items[index]
        // Keying remember on both the callback and the area keeps each handler object across
        // recompositions and rebuilds it only when either one changes.
        AreaCard(
            area = area,
            languageTag = languageTag,
            onTablesClick = remember(onTablesClick, area) { AreaTablesClick(onTablesClick, area) },
            onEditClick = remember(onEditClick, area) { AreaEditClick(onEditClick, area) },
            onDeleteClick = remember(onDeleteClick, area) { AreaDeleteClick(onDeleteClick, area) }
        )
    }
}
