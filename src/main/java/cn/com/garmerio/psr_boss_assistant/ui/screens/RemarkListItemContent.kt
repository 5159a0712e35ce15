/*
 * Renders one remark row per index. It holds the list and the per-list settings, and each call
 * picks the item at that index and draws RemarkRow.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable

import cn.com.garmerio.psr_boss_assistant.data.Remark

internal class RemarkListItemContent(
    private val items: List<Remark>,
    private val languageTag: String,
    private val isSortMode: Boolean,
    private val listState: LazyListState,
    private val onMoveRemark: (Int, Int) -> Unit,
    private val onRemarkClick: (Remark) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here. Every row shares the same language, sort flag, list
        // state and callbacks; only index and remark differ.
        val remark = items[index]
        RemarkRow(
            index = index,
            remark = remark,
            languageTag = languageTag,
            isSortMode = isSortMode,
            listState = listState,
            onMoveRemark = onMoveRemark,
            onRemarkClick = onRemarkClick
        )
    }
}
