/*
 * Remark holds one bilingual remark; displayName picks its text for a language tag, and
 * toSaveRequest turns it into a save request.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/**
 * 备注实体，名称以中/维双语存储。
 */
@Serializable
data class Remark(
    val id: Int = 0,
    val name_zh: String? = null,
    val name_ug: String? = null,
    val sort: Int = 0
)

/**
 * 按当前语言选择显示文案；所选语言为空时回退到另一种语言。
 */
fun Remark.displayName(languageTag: String): String {
    /**
     * Only the exact tag "ug" prefers Uyghur; any other tag, such as "zh-CN", prefers Chinese.
     */
    return if (languageTag == "ug") {
        // A blank name_ug falls back to name_zh, and the result is "" when both are null.
        name_ug?.takeIf { it.isNotBlank() } ?: name_zh.orEmpty()
    } else {
        name_zh?.takeIf { it.isNotBlank() } ?: name_ug.orEmpty()
    }
}

/**
 * Null names become empty strings, and id is not passed on.
 */
fun Remark.toSaveRequest(): SaveRemarkRequest = SaveRemarkRequest(
    name_zh.orEmpty(),
    name_ug.orEmpty(),
    sort
)
