/*
 * Validates a single bilingual table name and creates it in the current area through the same
 * createTables path as batch creation. Both names are trimmed first. At least one must be
 * non-blank, and neither may clash with the tables in state. Each failed check posts ShowError and
 * stops.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.MerchantTable
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun TableManagementViewModel.createSingleTable(
    syntax: Syntax<TableManagementContract.State, TableManagementContract.SideEffect>,
    nameZh: String,
    nameUg: String
) {
    val normalizedNameZh = nameZh.trim()
    val normalizedNameUg = nameUg.trim()
    
    // Only one language needs a name, so the other may be stored as an empty string.
    if (normalizedNameZh.isBlank() && normalizedNameUg.isBlank()) {
        syntax.postSideEffect(
            TableManagementContract.SideEffect.ShowError(
                IllegalArgumentException("请输入桌台名称")
            )
        )
        return
    }
    
    // 检查是否存在相同的名称
    if (hasDuplicatedTableName(syntax.state.tables, normalizedNameZh, normalizedNameUg)) {
        syntax.postSideEffect(
            TableManagementContract.SideEffect.ShowError(
                IllegalArgumentException("已存在相同名称的桌台")
            )
        )
        return
    }
    
    val newTable = MerchantTable(
        name_zh = normalizedNameZh,
        name_ug = normalizedNameUg,
        area_id = syntax.state.areaId
    )
    
    createTables(syntax, listOf(newTable))
}
