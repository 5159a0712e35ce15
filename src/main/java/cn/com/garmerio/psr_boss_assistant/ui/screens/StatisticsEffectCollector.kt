/*
 * Handles statistics side effects by opening a start or end date picker. The picked date goes back
 * to the view model as an UpdateStartDate or UpdateEndDate intent. The state is captured when the
 * collector is built, so picker bounds come from that snapshot. Error effects do nothing.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import android.content.Context

import cn.com.garmerio.psr_boss_assistant.vm.StatisticsContract
import cn.com.garmerio.psr_boss_assistant.vm.StatisticsViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class StatisticsEffectCollector(
    private val context: Context,
    private val state: StatisticsContract.State,
    private val viewModel: StatisticsViewModel
) : FlowCollector<StatisticsContract.SideEffect> {
    override suspend fun emit(value: StatisticsContract.SideEffect) {
        when (value) {
            is StatisticsContract.SideEffect.ShowStartDatePicker -> {
                // Capping the start picker at the current end date stops a chosen start from
                // falling after the end.
                showDatePicker(
                    context = context,
                    currentDate = value.currentDate,
                    isMonthMode = value.isMonthMode,
                    maxDate = state.endDate,
                    onDateSelected = { date -> viewModel.setIntent(StatisticsContract.Intent.UpdateStartDate(date)) }
                )
            }
            is StatisticsContract.SideEffect.ShowEndDatePicker -> {
                // Flooring the end picker at the current start date stops a chosen end from
                // falling before the start.
                showDatePicker(
                    context = context,
                    currentDate = value.currentDate,
                    isMonthMode = value.isMonthMode,
                    minDate = state.startDate,
                    onDateSelected = { date -> viewModel.setIntent(StatisticsContract.Intent.UpdateEndDate(date)) }
                )
            }
            is StatisticsContract.SideEffect.ShowError -> {}
        }
    }
}
