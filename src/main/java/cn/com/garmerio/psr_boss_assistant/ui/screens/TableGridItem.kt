/*
 * Renders one grid cell: looks up the table at index and passes it to TableCard with edit and
 * delete callbacks bound to that table.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cn.com.garmerio.psr_boss_assistant.data.MerchantTable

@Composable
fun LazyGridItemScope.TableGridItem(
    index: Int,
    items: List<MerchantTable>,
    languageTag: String,
    isSortMode: Boolean,
    gridState: LazyGridState,
    onMoveTable: (Int, Int) -> Unit,
    onEditClick: (MerchantTable) -> Unit,
    onDeleteClick: (MerchantTable) -> Unit
) {
    // An index outside items throws.
    val table = items[index]
    // Each bound lambda is remembered per callback and table, so recomposition reuses it until
    // either changes.
    TableCard(
        index = index,
        table = table,
        languageTag = languageTag,
        isSortMode = isSortMode,
        gridState = gridState,
        onMoveTable = onMoveTable,
        onEditClick = remember(onEditClick, table) { { onEditClick(table) } },
        onDeleteClick = remember(onDeleteClick, table) { { onDeleteClick(table) } }
    )
}
