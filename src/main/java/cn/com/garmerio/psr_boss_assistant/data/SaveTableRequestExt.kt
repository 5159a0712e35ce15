package cn.com.garmerio.psr_boss_assistant.data

// 扩展函数：将 MerchantTable 转换为 SaveTableRequest
fun MerchantTable.toSaveRequest() = SaveTableRequest(
    area_id = area_id,
    name_zh = name_zh ?: "",
    name_ug = name_ug ?: ""
)
