/*
 * Adapts an (index, table) key function into an index-only one by looking the table up in items.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.MerchantTable

class TableGridItemKey(
    private val key: (Int, MerchantTable) -> Any,
    private val items: List<MerchantTable>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index]) // 调用原始 Key 函数，传递 index 和条目
    }
}
