package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/**
 * 备注列表：订单备注与菜品备注。
 */
@Serializable
data class RemarkListData(
    val merchant_order_descriptions: List<Remark> = emptyList(),
    val merchant_food_descriptions: List<Remark> = emptyList()
)
