/*
 * Click handler for one category tab: it writes its own index into the shared selected-category
 * state.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.runtime.MutableState

// Choosing a category also clears the search query.
internal class CategoryTabClick(
    private val index: Int,
    private val searchQuery: MutableState<String>,
    private val selectedCategoryIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The query is cleared every time, even when this tab is already selected.
        searchQuery.value = ""
        selectedCategoryIndex.value = index
    }
}
