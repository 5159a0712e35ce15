/*
 * Drives the statistics dashboard screen by turning each UI intent into a job that either updates
 * the screen state or posts a one-off side effect. Filter and sort choices are written into state
 * first, and then loadDashboard is called, which reads the filter, sort and date range back from
 * state to build the repository query. Each fetch sets loading when it starts and clears it on
 * every outcome, then either fills in the formatted amounts or posts ShowError. Date pickers open
 * through side effects, and the picked dates come back as update intents.
 *
 * The top-level helpers compute default start and end strings from the device clock in the
 * default time zone. One is a day range starting today, and the other is a month range starting
 * this month.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.network.repo.StatisticRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class StatisticsViewModel : BaseViewModel<StatisticsContract.State, StatisticsContract.Intent, StatisticsContract.SideEffect>() {

    override fun initialState(): StatisticsContract.State {
        return StatisticsContract.State.initial()
    }

    override fun handleIntents(uiIntent: StatisticsContract.Intent): Job =  when (uiIntent) {
        StatisticsContract.Intent.LoadDashboard -> loadDashboard()
        is StatisticsContract.Intent.SelectFilter -> selectFilter(uiIntent.filterType)
        is StatisticsContract.Intent.SelectSort -> selectSort(uiIntent.sortType)
        // Query reruns the fetch with the current filter, sort and picked dates, without resetting
        // the range as SelectFilter does.
        StatisticsContract.Intent.Query -> loadDashboard()
        is StatisticsContract.Intent.ShowRanking -> intent {
            reduce { state.copy(showRanking = true, rankingTitle = uiIntent.title) }
        }
        StatisticsContract.Intent.HideRanking -> intent {
            reduce { state.copy(showRanking = false) }
        }
        StatisticsContract.Intent.ShowStartDatePicker -> showStartDatePicker()
        StatisticsContract.Intent.ShowEndDatePicker -> showEndDatePicker()
        is StatisticsContract.Intent.UpdateStartDate -> updateStartDate(uiIntent.date)
        is StatisticsContract.Intent.UpdateEndDate -> updateEndDate(uiIntent.date)
    }


    /**
     * isMonthMode is true only under the ByMonth filter, so the picker offers month selection just
     * for month queries.
     */
    private fun showStartDatePicker(): Job {
        return intent {
            postSideEffect(
                StatisticsContract.SideEffect.ShowStartDatePicker(
                    currentDate = state.startDate,
                    isMonthMode = state.selectedFilter == StatisticsContract.FilterType.ByMonth
                )
            )
        }
    }

    private fun showEndDatePicker(): Job {
        return intent {
            postSideEffect(
                StatisticsContract.SideEffect.ShowEndDatePicker(
                    currentDate = state.endDate,
                    isMonthMode = state.selectedFilter == StatisticsContract.FilterType.ByMonth
                )
            )
        }
    }

    /**
     * This only stores the date and does not reload; a Query intent is needed to fetch with the
     * new range.
     */
    private fun updateStartDate(date: String): Job {
        return intent {
            reduce { state.copy(startDate = date) }
        }
    }

    private fun updateEndDate(date: String): Job {
        return intent {
            reduce { state.copy(endDate = date) }
        }
    }

    fun loadDashboard(): Job = intent {
        // Any filter other than ByMonth queries by "date", and any sort other than Quantity ranks
        // by "amount".
        val queryType = if (state.selectedFilter == StatisticsContract.FilterType.ByMonth) "month" else "date"
        val rankType = if (state.selectedSort == StatisticsContract.SortType.Quantity) "quantity" else "amount"
        StatisticRepo
            .getDashboard(mode = queryType, start = state.startDate, end = state.endDate, sort = rankType)
            .onStart {
                // onStart runs before the request emits, so loading shows for the whole request,
                // and the language tag is refreshed with it.
                reduce {
                    state.copy(
                        isLoading = true,
                        languageTag = LocalSettingUtils.currentLanguageTag
                    )
                }
            }
            .catch { throwable ->
                reduce {
                    // Errors can arrive either as an exception caught here or as a failed Result
                    // below, and both paths clear loading and post the same ShowError.
                    state.copy(isLoading = false)
                }
                postSideEffect(StatisticsContract.SideEffect.ShowError(throwable))
            }
            .collect { result ->
                result.onSuccess { dashboard ->
                    reduce {
                        // Each amount string is formatted on its own, so an unparsable field shows
                        // ¥0.00 without affecting the others.
                        state.copy(
                            isLoading = false,
                            todayAmount = formatAmount(dashboard.today_amount),
                            yesterdayAmount = formatAmount(dashboard.yesterday_amount),
                            lastMonthAmount = formatAmount(dashboard.last_month_amount),
                            currentMonthAmount = formatAmount(dashboard.this_month_amount),
                            // Keep the current range when the server returns no query range
                            startDate = dashboard.query_start.ifBlank { state.startDate },
                            endDate = dashboard.query_end.ifBlank { state.endDate },
                            dashboard = dashboard
                        )
                    }
                }
                result.onFailure { throwable ->
                    reduce {
                        state.copy(isLoading = false)
                    }
                    postSideEffect(StatisticsContract.SideEffect.ShowError(throwable))
                }
            }
    }

    /**
     * Switching filter replaces any picked dates with that filter's default range.
     */
    private fun selectFilter(filterType: StatisticsContract.FilterType): Job = intent {
        val (start, end) = when (filterType) {
            StatisticsContract.FilterType.ByMonth -> defaultMonthRange()
            else -> defaultDateRange()
        }

        // The state is reduced before loadDashboard is called because loadDashboard builds its
        // query from the filter and dates held in state.
        reduce {
            state.copy(selectedFilter = filterType, startDate = start, endDate = end)
        }
        loadDashboard()
    }

    private fun selectSort(sortType: StatisticsContract.SortType): Job = intent {
        // The sort is stored first so the reload reads the new rank type.
        reduce { state.copy(selectedSort = sortType) }
        loadDashboard()
    }

    /**
     * Rounds half up to two places, for example "12.345" becomes "¥12.35", while blank or
     * non-numeric input gives "¥0.00"; toPlainString keeps values such as "1E+3" from printing in
     * exponent form.
     */
    fun formatAmount(amount: String): String {
        val value = amount.toBigDecimalOrNull() ?: return "¥0.00"
        return "¥${value.setScale(2, RoundingMode.HALF_UP).toPlainString()}"
    }

}

internal fun defaultDateRange(): Pair<String, String> {
    val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val cal = Calendar.getInstance()
    val start = df.format(cal.time)
    // Adding six days makes a seven-day span, counting both ends.
    cal.add(Calendar.DAY_OF_MONTH, 6)
    val end = df.format(cal.time)
    return start to end
}

internal fun defaultMonthRange(): Pair<String, String> {
    val df = SimpleDateFormat("yyyy-MM", Locale.US)
    val cal = Calendar.getInstance()
    cal.set(Calendar.DAY_OF_MONTH, 1)
    val start = df.format(cal.time)
    // Adding two months makes a span of three months, counting both ends.
    cal.add(Calendar.MONTH, 2)
    val end = df.format(cal.time)
    return start to end
}
