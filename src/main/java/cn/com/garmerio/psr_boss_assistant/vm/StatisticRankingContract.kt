/*
 * Holds the contract for a ranking screen, with an immutable State, the Intents the screen sends
 * in and the SideEffects it gets back. State.initial and LoadRanking both take the same raw type
 * and scope strings. initial turns them into the TimeScope and RankScope enums, so the two steps
 * must use the same string values. Both scope enums have exactly two cases, and every other input
 * falls back to the default case.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.StatisticRankingItem

abstract class StatisticRankingContract {
    data class State(
        val isLoading: Boolean,
        val languageTag: String,
        val timeScope: TimeScope,
        val rankScope: RankScope,
        val sort: StatisticsContract.SortType,
        val rankingDateLabel: String,
        val ranking: List<StatisticRankingItem>,
    ) : BaseContract.UiState {
        companion object {
            /**
             * A type of "last_month" gives ByMonth and any other value gives ByDay. A scope of
             * "category" gives Category and any other value gives Food. For example, initial("x")
             * gives ByDay and Food, sorted by Amount, with an empty label and an empty ranking
             * list.
             */
            fun initial(type: String, scope: String = "food"): State =
                State(
                    isLoading = false,
                    languageTag = "zh",
                    timeScope = if (type == "last_month") TimeScope.ByMonth else TimeScope.ByDay,
                    rankScope = if (scope == "category") RankScope.Category else RankScope.Food,
                    sort = StatisticsContract.SortType.Amount,
                    rankingDateLabel = "",
                    ranking = emptyList(),
                )
        }
    }

    sealed class Intent: BaseContract.Intent {
        data class LoadRanking(val type: String, val scope: String = "food") : Intent()
        data class SelectTimeScope(val timeScope: TimeScope) : Intent()
        data class SelectRankScope(val rankScope: RankScope) : Intent()
        data class SelectSort(val sort: StatisticsContract.SortType) : Intent()
        data object ShowDatePicker : Intent()
        data class UpdateDate(val date: String) : Intent()
    }

    sealed class SideEffect: BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
        /**
         * Tells the screen which date to preselect in the picker and whether to pick a month or a
         * day.
         */
        data class ShowDatePicker(val currentDate: String, val isMonthMode: Boolean) : SideEffect()
    }

    enum class TimeScope {
        ByDay,
        ByMonth,
    }

    enum class RankScope {
        Food,
        Category,
    }
}
