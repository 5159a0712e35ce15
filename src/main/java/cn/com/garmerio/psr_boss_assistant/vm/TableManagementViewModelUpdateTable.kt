/*
 * Validates and submits a rename of a merchant table from inside an Orbit intent. Both names are
 * trimmed, and an error side effect is posted when both are blank or they clash with another
 * table's names. Otherwise the renamed copy goes to TableRepo.updateTable, whose flow reports
 * start, failure and results through the view model's helper handlers.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.MerchantTable
import cn.com.garmerio.psr_boss_assistant.network.repo.TableRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun TableManagementViewModel.updateTable(
    syntax: Syntax<TableManagementContract.State, TableManagementContract.SideEffect>,
    nameZh: String,
    nameUg: String,
    table: MerchantTable,
) {
    val zh = nameZh.trim()
    val ug = nameUg.trim()

    // One non-blank language is enough. For example, zh "A1" with ug "  " passes, and ug is saved
    // as empty.
    if (zh.isBlank() && ug.isBlank()) {
        syntax.postSideEffect(
            TableManagementContract.SideEffect.ShowError(IllegalArgumentException("请输入桌台名称"))
        )
        return
    }

    // The table being edited is excluded from the duplicate-name check
    if (hasDuplicatedTableName(syntax.state.tables, zh, ug, table.id)) {
        syntax.postSideEffect(
            TableManagementContract.SideEffect.ShowError(IllegalArgumentException("已存在相同名称的桌台"))
        )
        return
    }

    TableRepo.updateTable(
        table.copy(
            name_zh = zh,
            name_ug = ug
        )
    )
        .onStart { UpdateTableStartAction(syntax)(this) }
        .catch { error -> UpdateTableErrorAction(syntax)(this, error) }
        .collect(UpdateTableCollector(syntax, this))
}
