/*
 * Handles ranking side effects as a flow collector. Each emitted effect is matched: a date-picker
 * effect opens the ranking date picker, and the picked date goes back to the view model as an
 * UpdateDate intent.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import android.content.Context

import cn.com.garmerio.psr_boss_assistant.vm.StatisticRankingContract
import cn.com.garmerio.psr_boss_assistant.vm.StatisticRankingViewModel

import kotlinx.coroutines.flow.FlowCollector

private class StatisticRankingEffectCollector(
    private val context: Context,
    private val viewModel: StatisticRankingViewModel
) : FlowCollector<StatisticRankingContract.SideEffect> {
    override suspend fun emit(value: StatisticRankingContract.SideEffect) {
        when (value) {
            is StatisticRankingContract.SideEffect.ShowDatePicker -> {
                // The starting date and month mode come from the effect itself. Error effects fall
                // into an empty branch and show nothing.
                showRankingDatePicker(
                    context = context,
                    currentDate = value.currentDate,
                    isMonthMode = value.isMonthMode,
                    onDateSelected = { date ->
                        viewModel.setIntent(StatisticRankingContract.Intent.UpdateDate(date))
                    }
                )
            }
            is StatisticRankingContract.SideEffect.ShowError -> {}
        }
    }
}
