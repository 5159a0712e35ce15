/*
 * Holds the table-management screen state for one area as an Orbit-style view model: each intent
 * handler runs in `intent {}`, changes state through `reduce` and reports results through side
 * effects. Loading fills both `tables` and `originalTables`. Sort mode reorders only `tables`,
 * keeping `originalTables` as the snapshot that exit restores and that save replaces. Create,
 * update and save reload the area through `loadTables` after they succeed. Delete instead filters
 * the deleted table out of both lists locally.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.MerchantTable
import cn.com.garmerio.psr_boss_assistant.network.repo.TableRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

class TableManagementViewModel() :
    BaseViewModel<TableManagementContract.State, TableManagementContract.Intent, TableManagementContract.SideEffect>() {

    override fun initialState() = TableManagementContract.State.initial()

    /**
     * Maps each intent to one private handler; every handler starts its own `intent {}` block, so
     * handlers run independently of each other.
     */
    override fun handleIntents(intent: TableManagementContract.Intent) = when (intent) {
        is TableManagementContract.Intent.LoadTables -> {
            loadTables(intent.areaId, intent.areaName)
        }

        TableManagementContract.Intent.EnterSortMode -> {
            enterSortMode()
        }

        is TableManagementContract.Intent.MoveTable -> {
            moveTable(intent.fromIndex, intent.toIndex)
        }

        TableManagementContract.Intent.SaveTableSort -> {
            saveTableSort()
        }

        TableManagementContract.Intent.ExitSortMode -> {
            exitSortMode()
        }

        is TableManagementContract.Intent.CreateBatchTables -> {
            createBatchTables(
                intent.prefixZh,
                intent.suffixZh,
                intent.prefixUg,
                intent.suffixUg,
                intent.startNumber,
                intent.endNumber
            )
        }

        is TableManagementContract.Intent.CreateSingleTable -> {
            createSingleTable(intent.nameZh, intent.nameUg)
        }

        is TableManagementContract.Intent.UpdateTable -> {
            updateTable(intent.table, intent.nameZh, intent.nameUg)
        }

        is TableManagementContract.Intent.DeleteTable -> {
            deleteTable(intent.tableId)
        }
    }

    private fun loadTables(areaId: Int, areaName: String) = intent {
        reduce { state.copy(isLoading = true) }
        // A non-positive area id means no area is chosen, so both lists are cleared without
        // calling the repository, while the id and name are still stored.
        if (areaId <= 0) {
            reduce {
                state.copy(
                    isLoading = false,
                    tables = emptyList(),
                    originalTables = emptyList(),
                    areaId = areaId,
                    areaName = areaName
                )
            }
            return@intent
        }
        TableRepo.loadTables(areaId).catch {
            postSideEffect(TableManagementContract.SideEffect.ShowError(it))
        }.collect {
            // Both lists get the same loaded list so that a later exit from sort mode restores the
            // order the server returned.
            reduce {
                state.copy(
                    isLoading = false,
                    tables = it,
                    originalTables = it,
                    areaId = areaId,
                    areaName = areaName
                )
            }
        }
    }

    private fun enterSortMode() = intent {
        // Snapshots the current order so that `exitSortMode` can undo any moves made afterwards.
        reduce { state.copy(isSortMode = true, originalTables = state.tables) }
    }

    private fun exitSortMode() = intent {
        // Restore original table order and exit sort mode.
        reduce { state.copy(isSortMode = false, tables = state.originalTables) }
    }

    private fun moveTable(fromIndex: Int, toIndex: Int) = intent {
        // Moving onto the same index would change nothing, so no state update is emitted.
        if (fromIndex == toIndex) return@intent
        val newTables = state.tables.toMutableList()
        // Removal happens before insertion, so `toIndex` refers to the shortened list; for
        // example, [A, B, C] moved from 0 to 2 becomes [B, C], then [B, C, A].
        newTables.add(toIndex, newTables.removeAt(fromIndex))
        reduce { state.copy(tables = newTables) }
    }

    private fun saveTableSort() = intent {
        if (!state.isSortMode) {
            return@intent
        }

        // Tables without an id are dropped, so only tables the server already knows are sent in
        // the new order.
        val tableIds = state.tables.mapNotNull { it.id }
        TableRepo.sortTables(tableIds)
            .onStart {
                reduce { state.copy(isLoading = true) }
            }.catch {
                postSideEffect(TableManagementContract.SideEffect.ShowError(it))
            }.collect {
                // The returned list becomes the new snapshot and sort mode ends; the reload that
                // follows sets `isLoading` back to false.
                reduce { state.copy(isSortMode = false, tables = it, originalTables = it) }
                loadTables(state.areaId, state.areaName)
            }
    }

    private fun createSingleTable(nameZh: String, nameUg: String) = intent {
        if (state.areaId <= 0) {
            postSideEffect(TableManagementContract.SideEffect.ShowError(NoAreaSelectedError("")))
            return@intent
        }

        // Checks only against the tables already loaded for the current area.
        if (hasDuplicatedTableName(state.tables, nameZh, nameUg)) {
            postSideEffect(TableManagementContract.SideEffect.ShowError(DuplicatedAreaNameError("")))
            return@intent
        }

        createTables(
            listOf(
                MerchantTable(
                    area_id = state.areaId,
                    name_zh = nameZh,
                    name_ug = nameUg
                )
            )
        )
    }

    private fun updateTable(table: MerchantTable, nameZh: String, nameUg: String) = intent {
        // The edited table is excluded by id, so saving it with its own unchanged name is not
        // reported as a duplicate.
        if (hasDuplicatedTableName(state.tables, nameZh, nameUg, excludeTableId = table.id)) {
            postSideEffect(TableManagementContract.SideEffect.ShowError(DuplicatedAreaNameError("")))
            return@intent
        }

        reduce { state.copy(isLoading = true) }
        try {
            TableRepo.updateTable(table.id!!, nameZh, nameUg).collect()
        } catch (e: Throwable) {
            reduce { state.copy(isLoading = false) }
            postSideEffect(TableManagementContract.SideEffect.ShowError(e))
            return@intent
        }

        // Loading is cleared before the success effect and the reload, which then sets loading
        // again on its own.
        reduce { state.copy(isLoading = false) }
        postSideEffect(TableManagementContract.SideEffect.UpdateTableSuccess)
        loadTables(state.areaId, state.areaName)
    }

    private fun deleteTable(tableId: Int) = intent {
        reduce { state.copy(isLoading = true) }
        try {
            TableRepo.deleteTable(tableId).collect()
            reduce { state.copy(isLoading = false) }
        } catch (e: Throwable) {
            reduce { state.copy(isLoading = false) }
            postSideEffect(TableManagementContract.SideEffect.ShowError(e))
            return@intent
        }

        // Filtering locally avoids a reload; updating both lists keeps a later sort-mode exit from
        // bringing the deleted table back.
        val newTables = state.tables.filter { it.id != tableId }
        reduce { state.copy(tables = newTables, originalTables = newTables) }
        postSideEffect(TableManagementContract.SideEffect.DeleteTableSuccess)
    }

    private fun createBatchTables(
        prefixZh: String, suffixZh: String, prefixUg: String,
        suffixUg: String, startNumber: String, endNumber: String
    ) = intent {
        if (state.areaId <= 0) {
            postSideEffect(TableManagementContract.SideEffect.ShowError(NoAreaSelectedError("")))
            return@intent
        }
        val start = startNumber.toIntOrNull()
        val end = endNumber.toIntOrNull()
        // Rejects non-numeric input, a reversed range and any non-positive bound; for example,
        // start "3" and end "1" fail, and start "1" and end "3" pass.
        if (start == null || end == null || start > end || start <= 0 || end <= 0) {
            postSideEffect(TableManagementContract.SideEffect.ShowError(BatchTableConfigError("")))
            return@intent
        }

        val tables = mutableListOf<MerchantTable>()
        // Each number is placed between its prefix and suffix for both languages; for example,
        // prefix "T", an empty suffix and range 1..3 give T1, T2 and T3.
        for (number in start..end) {
            tables.add(
                MerchantTable(
                    area_id = state.areaId,
                    name_zh = prefixZh + number.toString() + suffixZh,
                    name_ug = prefixUg + number.toString() + suffixUg
                )
            )
        }

        // Checks the new batch only against itself, not against tables that already exist in the
        // area.
        if (tables.hasDuplicatedNames()) {
            postSideEffect(TableManagementContract.SideEffect.ShowError(DuplicatedAreaNameError("")))
            return@intent
        }

        createTables(tables)
    }

    private fun hasDuplicatedTableName(
        existingTables: List<MerchantTable>,
        nameZh: String,
        nameUg: String,
        excludeTableId: Int? = null
    ): Boolean {
        val normalizedZh = nameZh.trim()
        val normalizedUg = nameUg.trim()
        // Names are compared after trimming; a blank new name never matches, and a match in either
        // language is enough. When `excludeTableId` is null, tables whose id is also null are
        // skipped by the id test.
        if (existingTables.isEmpty()) return false
        return existingTables.any { table ->
            table.id != excludeTableId &&
                    ((normalizedZh.isNotBlank() && table.name_zh.orEmpty().trim() == normalizedZh) ||
                            (normalizedUg.isNotBlank() && table.name_ug.orEmpty()
                                .trim() == normalizedUg))
        }
    }

    private fun List<MerchantTable>.hasDuplicatedNames(): Boolean {
        val nameSetZh = this
            .mapNotNull { it.name_zh?.trim()?.takeIf { name -> name.isNotBlank() } }
        val nameSetUg = this
            .mapNotNull { it.name_ug?.trim()?.takeIf { name -> name.isNotBlank() } }
        // A list holds a duplicate when turning it into a set makes it smaller; for example, [T1,
        // T1, T2] has size 3 but its set has size 2. Blank names are left out first, so they never
        // count as duplicates.
        return nameSetZh.size != nameSetZh.toSet().size ||
                nameSetUg.size != nameSetUg.toSet().size
    }

    /**
     * Defined on `Syntax` so it can reduce state and post effects inside the caller's intent.
     * Tables are created one after another, and the first failure stops the loop, so the remaining
     * tables are never sent.
     */
    private suspend fun Syntax<TableManagementContract.State, TableManagementContract.SideEffect>.createTables(
        tables: List<MerchantTable>
    ) {
        try {
            reduce { state.copy(isLoading = true) }
            tables.forEach { table ->
                TableRepo.createTable(table).collect {
                    // Discard the result.
                }
            }
        } catch (e: Throwable) {
            reduce { state.copy(isLoading = false) }
            postSideEffect(TableManagementContract.SideEffect.ShowError(e))
            return
        }

        reduce { state.copy(isLoading = false) }
        postSideEffect(TableManagementContract.SideEffect.CreateTableSuccess)
        // Reloads so the new tables show up with the ids and order that the server assigned.
        loadTables(state.areaId, state.areaName)
    }
}
