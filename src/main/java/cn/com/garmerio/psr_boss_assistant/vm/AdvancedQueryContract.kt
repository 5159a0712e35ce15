/*
 * Groups the state, intents and side effects for an advanced query screen. InitWithParams carries
 * a mode and date bounds, State holds the daily summaries, and ShowError carries a failure.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.DailySummary

abstract class AdvancedQueryContract {
    data class State(
        val isLoading: Boolean,
        val filterType: StatisticsContract.FilterType,
        val startDate: String,
        val endDate: String,
        val dailyData: List<DailySummary>
    ) : BaseContract.UiState {
        companion object {
            fun initial(): State {
                // The pair from defaultDateRange is destructured in order, so its first value
                // becomes startDate and its second becomes endDate.
                val (startDate, endDate) = defaultDateRange()
                return State(false, StatisticsContract.FilterType.ByDate, startDate, endDate, emptyList())
            }
        }
    }

    sealed class Intent : BaseContract.Intent {
        data class InitWithParams(
            val mode: String,
            val start: String,
            val end: String
        ) : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
