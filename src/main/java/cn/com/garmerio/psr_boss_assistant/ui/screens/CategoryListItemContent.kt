/*
 * Renders one category row per index. The sort flag, list state and move callback pass through
 * unchanged, while the click callback is bound to that row's category. Every row receives the same
 * listState and onMoveCategory instances.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

// Renders the category row at the given index.
// operator fun invoke makes instances directly callable at the call site.
internal class CategoryListItemContent(
    private val items: List<FoodCategory>,
    private val languageTag: String,
    private val isSortMode: Boolean,
    private val listState: LazyListState,
    private val onMoveCategory: (Int, FoodCategory) -> Unit,
    private val onCategoryClick: (FoodCategory) -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val category = items[index]
        // Only the click handler is remembered, keyed on the callback and the category, so it is
        // rebuilt only when one of them changes.
        CategoryRow(
            index = index,
            category = category,
            languageTag = languageTag,
            isSortMode = isSortMode,
            listState = listState,
            onMoveCategory = onMoveCategory,
            onCategoryClick = remember(onCategoryClick, category) { CategoryClick(onCategoryClick, category) }
        )
    }
}
