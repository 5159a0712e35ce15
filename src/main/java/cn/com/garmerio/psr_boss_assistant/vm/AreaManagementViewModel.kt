/*
 * Drives an area list screen through intents. Each intent starts a coroutine that collects a
 * repository flow, reduces the shared state (loading flag, loaded areas, language) and posts side
 * effects for errors or a finished save. Saving checks and trims names against the areas already
 * held in state, then picks update or create, and a successful save reloads the list. Deleting
 * removes the item locally instead of reloading. Every path clears isLoading both for exceptions
 * thrown by the flow and for failed Results.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.Area
import cn.com.garmerio.psr_boss_assistant.network.repo.AreaRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class AreaManagementViewModel :
    BaseViewModel<AreaManagementContract.State, AreaManagementContract.Intent, AreaManagementContract.SideEffect>() {

    override fun initialState(): AreaManagementContract.State =
        AreaManagementContract.State.initial()

    /**
     * Maps each intent to the coroutine Job that handles it.
     */
    override fun handleIntents(intent: AreaManagementContract.Intent): Job = when (intent) {
        AreaManagementContract.Intent.LoadAreas -> loadAreas()
        is AreaManagementContract.Intent.SaveArea -> saveArea(intent.area)
        is AreaManagementContract.Intent.DeleteArea -> deleteArea(intent.areaId)
    }

    private fun loadAreas() = intent {
        // The language tag is read once, before the request, so the state records the language the
        // shown list was fetched under.
        val languageTag = LocalSettingUtils.currentLanguageTag
        AreaRepo.getAreas()
            .onStart {
                // The spinner shows only until the first successful load sets hasLoaded; later
                // reloads, such as the one after a save, refresh without it.
                reduce { state.copy(isLoading = !state.hasLoaded, languageTag = languageTag) }
            }
            .catch { error ->
                reduce { state.copy(isLoading = false) }
                // catch only sees exceptions thrown by the flow; a failed Result arrives in
                // collect and is handled by onFailure below.
                postSideEffect(AreaManagementContract.SideEffect.ShowError(error))
            }
            .collect { res ->
                res.fold(
                    onSuccess = { areas ->
                        reduce {
                            state.copy(
                                isLoading = false,
                                hasLoaded = true,
                                languageTag = languageTag,
                                areas = areas
                            )
                        }
                    },
                    onFailure = { error ->
                        reduce { state.copy(isLoading = false) }
                        postSideEffect(AreaManagementContract.SideEffect.ShowError(error))
                    }
                )
            }
    }

    private fun saveArea(area: Area) = intent {
        val name_zh = area.name_zh.orEmpty().trim()
        val name_ug = area.name_ug.orEmpty().trim()

        // One name in either language is enough; only both blank after trimming is rejected.
        if (name_zh.isBlank() && name_ug.isBlank()) {
            postSideEffect(AreaManagementContract.SideEffect.ShowError(IllegalArgumentException("请输入区域名称")))
            return@intent
        }

        // Another area (different id) already uses the same non-blank name in either language
        val duplicated = state.areas.any {
            // An area never clashes with its own entry, so editing an area without renaming it
            // passes.
            val sameId = it.id == area.id
            if (sameId) return@any false
            // Names are compared after trimming, so saving " A " clashes with an existing "A". A
            // blank name is never compared, so two areas that both lack a ug name do not clash.
            val sameName_zh = name_zh.isNotBlank() && it.name_zh.orEmpty().trim() == name_zh
            val sameName_ug = name_ug.isNotBlank() && it.name_ug.orEmpty().trim() == name_ug
            sameName_zh || sameName_ug
        }
        if (duplicated) {
            postSideEffect(AreaManagementContract.SideEffect.ShowError(IllegalArgumentException("已存在相同名称的区域")))
            return@intent
        }

        // Names and floors are sent trimmed, and missing floors are sent as empty strings.
        val normalized = area.copy(
            name_zh = name_zh,
            name_ug = name_ug,
            floor_zh = area.floor_zh.orEmpty().trim(),
            floor_ug = area.floor_ug.orEmpty().trim()
        )

        // A null or non-positive id means the area is new and is created; any positive id is
        // updated.
        val repoFlow: Flow<Result<Unit>> = if ((normalized.id ?: 0) > 0) {
            AreaRepo.updateArea(normalized)
        } else {
            AreaRepo.createArea(normalized)
        }

        // On success, loadAreas() starts a new intent to refetch the list. Because hasLoaded is
        // already true, that reload shows no spinner.
        repoFlow
            .onStart { reduce { state.copy(isLoading = true) } }
            .catch { error ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(AreaManagementContract.SideEffect.ShowError(error))
            }
            .collect { res ->
                res.fold(
                    onSuccess = {
                        reduce { state.copy(isLoading = false) }
                        postSideEffect(AreaManagementContract.SideEffect.SaveAreaSuccess)
                        loadAreas()
                    },
                    onFailure = { error ->
                        reduce { state.copy(isLoading = false) }
                        postSideEffect(AreaManagementContract.SideEffect.ShowError(error))
                    }
                )
            }
    }

    private fun deleteArea(areaId: Int) = intent {
        AreaRepo.deleteArea(areaId)
            .onStart { reduce { state.copy(isLoading = true) } }
            .catch { error ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(AreaManagementContract.SideEffect.ShowError(error))
            }
            .collect { res ->
                res.fold(
                    onSuccess = {
                        reduce {
                            // The list is not refetched after a delete; only entries with the
                            // deleted id are dropped from the state.
                            state.copy(
                                isLoading = false,
                                areas = state.areas.filterNot { it.id == areaId }
                            )
                        }
                    },
                    onFailure = { error ->
                        reduce { state.copy(isLoading = false) }
                        postSideEffect(AreaManagementContract.SideEffect.ShowError(error))
                    }
                )
            }
    }
}
