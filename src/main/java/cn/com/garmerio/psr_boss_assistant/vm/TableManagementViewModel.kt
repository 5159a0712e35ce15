/*
 * Loads the tables of one area from TableRepo into Orbit state, lets the user reorder them locally
 * while sort mode is on, and sends the resulting order back through TableRepo. All three intents
 * share state.tables: loadTables replaces it, moveTable rearranges it, and saveTableSort submits
 * it as it stands, so moves must happen before the save. Both flows turn thrown exceptions and
 * failed results alike into a ShowError side effect and clear isLoading.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.TableRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

/**
 * 桌台管理 ViewModel
 *
 * 使用 Orbit MVI 框架管理桌台管理页面状态
 */
class TableManagementViewModel :
    ContainerViewModel<TableManagementContract.State, TableManagementContract.SideEffect>(
        initialState = TableManagementContract.State.Loading
    ) {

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
                reduce {
                    state.copy(
                        isLoading = true,
                        languageTag = languageTag,
                        currentAreaId = areaId,
                        currentAreaName = areaName
                    )
                }
            }
            .catch { e ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(TableManagementContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.onSuccess { tables ->
                    reduce {
                        state.copy(
                            tables = tables,
                            isLoading = false,
                            isLoaded = true,
                            languageTag = languageTag,
                            currentAreaId = areaId,
                            currentAreaName = areaName
                        )
                    }
                }.onFailure { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(TableManagementContract.SideEffect.ShowError(e))
                }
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
        TableRepo.saveTableSort(state.tables)
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch { e ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(TableManagementContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.onSuccess {
                    // Success only clears loading, and the list is not reloaded.
                    reduce { state.copy(isLoading = false) }
                }.onFailure { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(TableManagementContract.SideEffect.ShowError(e))
                }
            }
    }
}
