/*
 * Adapts an (index, table) span function to the (scope, index) form by fetching the table from
 * items.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import cn.com.garmerio.psr_boss_assistant.data.MerchantTable

class TableGridItemSpan(
    private val span: (LazyGridItemSpanScope, Int, MerchantTable) -> GridItemSpan,
    private val items: List<MerchantTable>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope is passed through unchanged; an index outside items throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, index, items[index]) // 调用原始 span 函数，传递 index 和条目
    }
}
