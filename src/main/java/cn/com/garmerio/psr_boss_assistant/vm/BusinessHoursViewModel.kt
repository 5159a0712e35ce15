/*
 * Loads and saves the business-day cut hour through SettingRepo, mirroring progress in contract
 * state. handleIntents sends each intent to a loader or saver; both collect a repository flow of
 * Result values and update isLoading, hasLoaded, isSaving and cutHour through reduce. Errors
 * thrown by the flow and failed Results both end in a ShowError side effect.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.network.repo.SettingRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class BusinessHoursViewModel : BaseViewModel<
        BusinessHoursContract.State,
        BusinessHoursContract.Intent,
        BusinessHoursContract.SideEffect>() {

    override fun initialState(): BusinessHoursContract.State = BusinessHoursContract.State.initial()

    override fun handleIntents(intent: BusinessHoursContract.Intent): Job {
        return when (intent) {
            BusinessHoursContract.Intent.LoadCutHour -> loadCutHour()
            is BusinessHoursContract.Intent.SaveCutHour -> saveCutHour(intent.cutHour)
        }
    }

    private fun loadCutHour() = intent {
        SettingRepo.getBusinessDayCutHour()
            .onStart {
                // Only show the loading indicator before the first successful load
                reduce { state.copy(isLoading = !state.hasLoaded) }
            }
            .catch { e ->
                reduce { state.copy(isLoading = false) }
                // The catch covers exceptions thrown by the flow itself, while failed Results are
                // handled in collect below.
                postSideEffect(BusinessHoursContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.onSuccess { cutHour ->
                    reduce {
                        state.copy(
                            isLoading = false,
                            hasLoaded = true,
                            cutHour = cutHour
                        )
                    }
                }
                // A failed Result still sets hasLoaded, so later reloads skip the loading
                // indicator.
                result.onFailure { e ->
                    reduce {
                        state.copy(
                            isLoading = false,
                            hasLoaded = true
                        )
                    }
                    postSideEffect(BusinessHoursContract.SideEffect.ShowError(e))
                }
            }
    }

    private fun saveCutHour(cutHour: Int) = intent {
        // While a save is in flight, further save intents are dropped rather than queued.
        if (state.isSaving) return@intent
        // If the current cutHour is 4 and the user picks 4 again, this returns before any
        // repository call, so no SaveSuccess is posted.
        if (cutHour == state.cutHour) return@intent

        reduce { state.copy(isSaving = true) }

        SettingRepo.updateBusinessDayCutHour(cutHour)
            .catch { e ->
                reduce { state.copy(isSaving = false) }
                postSideEffect(BusinessHoursContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.onSuccess {
                    // cutHour in state changes only on success and takes the requested value, not
                    // anything returned by the repository.
                    reduce {
                        state.copy(
                            isSaving = false,
                            cutHour = cutHour
                        )
                    }
                    postSideEffect(BusinessHoursContract.SideEffect.SaveSuccess)
                }
                result.onFailure { e ->
                    reduce { state.copy(isSaving = false) }
                    postSideEffect(BusinessHoursContract.SideEffect.ShowError(e))
                }
            }
    }

}
