/*
 * Builds a numbered series of bilingual table names for the current area, checks them for clashes,
 * and passes them to createTables. Each name is a trimmed prefix, then the number, then a trimmed
 * suffix. Any failure posts a ShowError side effect and returns early, so createTables runs only
 * for a valid, clash-free list.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.MerchantTable
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun TableManagementViewModel.createBatchTables(
    syntax: Syntax<TableManagementContract.State, TableManagementContract.SideEffect>,
    startNumber: String,
    endNumber: String,
    prefixZh: String,
    suffixZh: String,
    prefixUg: String,
    suffixUg: String
) {
    val start = startNumber.trim().toIntOrNull()
    val end = endNumber.trim().toIntOrNull()
    // A negative start, or an end below the start, is rejected; an equal start and end gives
    // exactly one table.
    if (start == null || end == null || start < 0 || end < start) {
        syntax.postSideEffect(
            TableManagementContract.SideEffect.ShowError(
                IllegalArgumentException("请输入正确的起始数字和结束数字")
            )
        )
        return
    }
    
    // Example: start 1, end 3, prefixZh " A" and suffixZh "" give A1, A2, A3, with no zero
    // padding.
    val tables = (start..end).map { number ->
        MerchantTable(
            name_zh = "${prefixZh.trim()}$number${suffixZh.trim()}",
            name_ug = "${prefixUg.trim()}$number${suffixUg.trim()}",
            area_id = syntax.state.areaId
        )
    }
    
    val hasDuplicatedInList = tables.hasDuplicatedNames()
    // any stops at the first generated table that clashes with a table already in state.
    val hasDuplicatedInExisting = tables.any { table ->
        hasDuplicatedTableName(
            syntax.state.tables,
            (table.name_zh ?: "").trim(),
            (table.name_ug ?: "").trim()
        )
    }
    if (hasDuplicatedInList || hasDuplicatedInExisting) {
        syntax.postSideEffect(
            TableManagementContract.SideEffect.ShowError(
                IllegalArgumentException("已存在相同名称的桌台")
            )
        )
        return
    }
    
    createTables(syntax, tables)
}
