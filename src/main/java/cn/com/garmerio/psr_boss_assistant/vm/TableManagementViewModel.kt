/*
 * Loads the tables of one area from TableRepo into Orbit state, lets the user reorder them locally
 * while sort mode is on, and sends the resulting order back through TableRepo. All three intents
 * share state.tables: loadTables replaces it, moveTable rearranges it, and saveTableSort submits
 * it as it stands, so moves must happen before the save. Both flows turn thrown exceptions and
 * failed results alike into a ShowError side effect and clear isLoading. Create, rename and delete
 * run through their handler files; exiting sort mode restores the order it was entered with.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.MerchantTable
import cn.com.garmerio.psr_boss_assistant.network.repo.TableRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 桌台管理 ViewModel
 *
 * 使用 Orbit MVI 框架管理桌台管理页面状态
 */
class TableManagementViewModel :
    BaseViewModel<TableManagementContract.State, TableManagementContract.Intent, TableManagementContract.SideEffect>() {

    override fun initialState() = TableManagementContract.State.initial()

    // The order when sort mode was entered, which ExitSortMode restores.
    private var originalTables = emptyList<MerchantTable>()

    /**
     * Maps each intent to one private handler; every handler starts its own `intent {}` block, so
     * handlers run independently of each other.
     */
    override fun handleIntents(intent: TableManagementContract.Intent) = when (intent) {
        is TableManagementContract.Intent.LoadTables -> {
            loadTables(intent.areaId, intent.areaName)
        }

        TableManagementContract.Intent.EnterSortMode -> intent {
            originalTables = state.tables
            enterSortMode()
        }

        is TableManagementContract.Intent.MoveTable -> {
            moveTable(intent.fromIndex, intent.toIndex)
        }

        TableManagementContract.Intent.SaveTableSort -> {
            saveTableSort()
        }

        TableManagementContract.Intent.ExitSortMode -> intent {
            exitSortMode()
            reduce { state.copy(tables = originalTables) }
        }

        is TableManagementContract.Intent.CreateBatchTables -> intent {
            createBatchTables(
                this,
                intent.startNumber,
                intent.endNumber,
                intent.prefixZh,
                intent.suffixZh,
                intent.prefixUg,
                intent.suffixUg
            )
        }

        is TableManagementContract.Intent.CreateSingleTable -> intent {
            createSingleTable(this, intent.nameZh, intent.nameUg)
        }

        is TableManagementContract.Intent.UpdateTable -> intent {
            updateTable(this, intent.nameZh, intent.nameUg, intent.table)
        }

        is TableManagementContract.Intent.DeleteTable -> intent {
            deleteTable(intent.tableId)
        }
    }


    /**
     * 加载桌台列表
     */
    fun loadTables(areaId: Int, areaName: String) = intent {
        // Read once so that the loading state and the loaded state carry the same tag.
        val languageTag = LocalSettingUtils.currentLanguageTag

        TableRepo.getTablesByArea(areaId)
            .onStart {
                // Runs before the request emits, so the new area's id and name appear in state
                // while its tables are still loading.
                loadTablesStart(languageTag, areaId, areaName)
            }
            .catch { e -> loadTablesError(e) }
            .collect { result ->
                result.onSuccess { tables ->
                    reduce {
                        state.copy(
                            tables = tables,
                            isLoading = false,
                            hasLoaded = true,
                            languageTag = languageTag,
                            areaId = areaId,
                            areaName = areaName
                        )
                    }
                }.onFailure { e -> loadTablesError(e) }
            }
    }

    /**
     * 移动桌台（排序模式下）
     */
    fun moveTable(fromIndex: Int, toIndex: Int) = intent {
        if (!state.isSortMode) return@intent
        // Out-of-range or equal indices leave the list untouched instead of throwing from removeAt
        // or add.
        if (fromIndex < 0 || fromIndex >= state.tables.size) return@intent
        if (toIndex < 0 || toIndex >= state.tables.size || fromIndex == toIndex) return@intent

        val newList = state.tables.toMutableList()
        // Remove, then insert at the target index: with [a, b, c], moving 0 to 2 gives [b, c] and
        // then [b, c, a].
        val item = newList.removeAt(fromIndex)
        newList.add(toIndex, item)

        reduce {
            state.copy(tables = newList)
        }
    }

    /**
     * 保存桌台排序
     */
    fun saveTableSort() = intent {
        TableRepo.sortTables(state.tables.mapNotNull { it.id })
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch { e ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(TableManagementContract.SideEffect.ShowError(e))
            }
            .collect(SaveTableSortCollector(this, this@TableManagementViewModel))
    }


    internal fun hasDuplicatedTableName(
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

    internal fun List<MerchantTable>.hasDuplicatedNames(): Boolean {
        val namesZh = this
            .mapNotNull { it.name_zh?.trim()?.takeIf { name -> name.isNotBlank() } }
        val namesUg = this
            .mapNotNull { it.name_ug?.trim()?.takeIf { name -> name.isNotBlank() } }
        // A list holds a duplicate when turning it into a set makes it smaller; for example, [T1,
        // T1, T2] has size 3 but its set has size 2. Blank names are left out first, so they never
        // count as duplicates.
        return namesZh.size != namesZh.toSet().size ||
                namesUg.size != namesUg.toSet().size
    }

    /**
     * Takes the caller's `Syntax` so it can reduce state and post effects inside the caller's intent.
     * Tables are created one after another, and the first failure stops the loop, so the remaining
     * tables are never sent.
     */
    internal suspend fun createTables(
        syntax: Syntax<TableManagementContract.State, TableManagementContract.SideEffect>,
        tables: List<MerchantTable>
    ): Unit = with(syntax) {
        try {
            reduce { state.copy(isLoading = true) }
            tables.forEach { table ->
                // A failed Result is rethrown, so it reaches the catch below.
                TableRepo.createTable(table).collect(TableManagementViewModelCreateTablesCollector)
            }
        } catch (e: Throwable) {
            reduce { state.copy(isLoading = false) }
            postSideEffect(TableManagementContract.SideEffect.ShowError(e))
            return@with
        }

        reduce { state.copy(isLoading = false) }
        postSideEffect(TableManagementContract.SideEffect.CreateTableSuccess)
        // Reloads so the new tables show up with the ids and order that the server assigned.
        loadTables(state.areaId, state.areaName)
    }
}
