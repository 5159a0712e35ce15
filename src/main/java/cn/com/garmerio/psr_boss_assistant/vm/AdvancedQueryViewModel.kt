/*
 * Drives an advanced-query screen. An InitWithParams intent stores the filter type and date range
 * in state, then loads daily summaries from StatisticRepo. Loading turns isLoading on and off and
 * posts ShowError on failure.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.network.repo.StatisticRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class AdvancedQueryViewModel : BaseViewModel<AdvancedQueryContract.State, AdvancedQueryContract.Intent, AdvancedQueryContract.SideEffect>() {

    override fun initialState(): AdvancedQueryContract.State {
        return AdvancedQueryContract.State.initial()
    }

    override fun handleIntents(intent: AdvancedQueryContract.Intent): Job = when (intent) {
        is AdvancedQueryContract.Intent.InitWithParams -> initWithParams(intent.mode, intent.start, intent.end)
    }

    private fun initWithParams(mode: String, start: String, end: String) = intent {
        // Only the exact string "month" selects ByMonth, and any other mode falls back to ByDate.
        val filterType = if (mode == "month") StatisticsContract.FilterType.ByMonth
        else StatisticsContract.FilterType.ByDate
        reduce { state.copy(filterType = filterType, startDate = start, endDate = end) }
        // Runs after the reduce, so the query reads the new filter type and dates from state.
        loadData()
    }

    private fun loadData() = intent {
        // Maps the filter type back to the mode string the repository expects.
        val mode = if (state.filterType == StatisticsContract.FilterType.ByMonth) "month" else "date"
        StatisticRepo.getDailySummary(mode, state.startDate, state.endDate)
            .onStart { reduce { state.copy(isLoading = true) } }
            .catch { e ->
                reduce { state.copy(isLoading = false) }
                // catch handles exceptions thrown by the flow, while onFailure below handles
                // failed Result values, and both paths clear loading before showing the error.
                postSideEffect(AdvancedQueryContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.onSuccess { data ->
                    reduce { state.copy(isLoading = false, dailyData = data) }
                }.onFailure { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(AdvancedQueryContract.SideEffect.ShowError(e))
                }
            }
    }
}
