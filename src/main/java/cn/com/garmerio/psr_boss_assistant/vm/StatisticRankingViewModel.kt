/*
 * Drives a statistics ranking screen: each intent updates the state, then refetches rankings
 * through StatisticRepo. Tab, sort and date choices all funnel into loadRankingData, which turns
 * the current state into the repository's string parameters. The date label flows both ways: a
 * picked date sets it, a time-scope switch or external load clears it, and a successful response
 * can fill it back in.
 *
 * The helper below builds the default ranking date label. ByMonth gives the current month, and
 * ByDay gives yesterday.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.network.repo.StatisticRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class StatisticRankingViewModel : BaseViewModel<StatisticRankingContract.State, StatisticRankingContract.Intent, StatisticRankingContract.SideEffect>() {
    /**
     * Starts on the daily scope, matching how "yesterday" maps to ByDay in loadRanking.
     */
    override fun initialState(): StatisticRankingContract.State = StatisticRankingContract.State.initial("yesterday")

    override fun handleIntents(intent: StatisticRankingContract.Intent): Job {
        return when (intent) {
            is StatisticRankingContract.Intent.SelectTimeScope -> selectTimeScope(intent.timeScope)
            is StatisticRankingContract.Intent.SelectRankScope -> selectRankScope(intent.rankScope)
            is StatisticRankingContract.Intent.SelectSort -> selectSort(intent.sort)
            StatisticRankingContract.Intent.ShowDatePicker -> showDatePicker()
            is StatisticRankingContract.Intent.UpdateDate -> updateDate(intent.date)
            is StatisticRankingContract.Intent.LoadRanking -> loadRanking(intent.type, intent.scope)
        }
    }

    /**
     * Clearing the label sends an empty date on reload, so a day-format date is never reused for a
     * month query or the reverse.
     */
    private fun selectTimeScope(timeScope: StatisticRankingContract.TimeScope) = intent {
        reduce {
            state.copy(
                timeScope = timeScope,
                rankingDateLabel = ""
            )
        }
        loadRankingData()
    }

    private fun selectRankScope(rankScope: StatisticRankingContract.RankScope) = intent {
        reduce { state.copy(rankScope = rankScope) }
        loadRankingData()
    }

    private fun selectSort(sort: StatisticsContract.SortType) = intent {
        reduce {
            state.copy(
                sort = sort
            )
        }
        loadRankingData()
    }

    /**
     * The picker is requested as a side effect with the current label; isMonthMode is true only for
     * ByMonth.
     */
    private fun showDatePicker() = intent {
        postSideEffect(
            StatisticRankingContract.SideEffect.ShowDatePicker(
                currentDate = state.rankingDateLabel,
                isMonthMode = state.timeScope == StatisticRankingContract.TimeScope.ByMonth
            )
        )
    }

    private fun updateDate(date: String) = intent {
        reduce { state.copy(rankingDateLabel = date) }
        loadRankingData()
    }

    /**
     * Any type other than "last_month" becomes ByDay, and any scope other than "category" becomes
     * Food; the sort choice is kept.
     */
    private fun loadRanking(type: String, scope: String) = intent {
        // 从外部跳转过来时，按传入的参数同步 Tab 状态
        val timeScope = if (type == "last_month") StatisticRankingContract.TimeScope.ByMonth
                       else StatisticRankingContract.TimeScope.ByDay
        val rankScope = if (scope == "category") StatisticRankingContract.RankScope.Category
                       else StatisticRankingContract.RankScope.Food
        reduce {
            state.copy(
                timeScope = timeScope,
                rankScope = rankScope,
                rankingDateLabel = ""
            )
        }
        loadRankingData()
    }

    private fun loadRankingData() = intent {
        // This mirrors loadRanking, so ByMonth, Category and Quantity give "last_month",
        // "category" and "quantity".
        val type = if (state.timeScope == StatisticRankingContract.TimeScope.ByMonth) "last_month" else "yesterday"
        val scope = if (state.rankScope == StatisticRankingContract.RankScope.Category) "category" else "food"
        val sort = if (state.sort == StatisticsContract.SortType.Quantity) "quantity" else "amount"

        StatisticRepo.getRanking(type, scope, sort, state.rankingDateLabel)
            .onStart {
                // isLoading is true only when nothing is loaded yet, so an existing list stays on
                // screen while a reload runs.
                reduce { state.copy(isLoading = state.ranking.isEmpty(), languageTag = LocalSettingUtils.currentLanguageTag) }
            }
            .catch { error ->
                reduce { state.copy(isLoading = false) }
                // Thrown errors and failed Results are handled alike: both clear isLoading and
                // post ShowError.
                postSideEffect(StatisticRankingContract.SideEffect.ShowError(error))
            }
            .collect { result ->
                result.onSuccess { response ->
                    reduce {
                        state.copy(
                            isLoading = false,
                            rankingDateLabel = response.date.ifBlank { state.rankingDateLabel },
                            ranking = response.ranking
                        )
                    }
                }.onFailure { error ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(StatisticRankingContract.SideEffect.ShowError(error))
                }
            }
    }
}

private fun defaultRankingDateLabel(timeScope: StatisticRankingContract.TimeScope): String {
    val cal = Calendar.getInstance()
    return if (timeScope == StatisticRankingContract.TimeScope.ByMonth) SimpleDateFormat("yyyy-MM", Locale.US).format(cal.time)
    else {
        // Calendar.add rolls back across month and year boundaries.
        cal.add(Calendar.DAY_OF_MONTH, -1)
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)
    }
}
