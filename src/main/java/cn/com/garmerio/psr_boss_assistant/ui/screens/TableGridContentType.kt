/*
 * Gives every index a null content type; an index outside items throws first.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.MerchantTable

// 内容类型包装类
class TableGridContentType(
    private val items: List<MerchantTable>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null // 未指定内容类型
    }
}
