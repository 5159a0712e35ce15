/*
 * The Statistics tab hosted by MainScreen, driven by StatisticsViewModel. It shows the four revenue
 * totals, the yesterday and last-month top lists (each opens the full ranking screen), and the
 * range query: by date or by month, sorted by amount or by quantity, with start and end picked in
 * a date picker. The query's summary, orders and ranking come from the same dashboard, and the
 * advanced query opens the daily summary of the picked range. Date pickers arrive as side effects
 * handled by StatisticsEffectCollector, which calls showDatePicker below.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.StatisticRankingItem
import cn.com.garmerio.psr_boss_assistant.data.amountText
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily
import cn.com.garmerio.psr_boss_assistant.vm.StatisticsContract
import cn.com.garmerio.psr_boss_assistant.vm.StatisticsViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Locale

/**
 * Reads the whole state once per recomposition and sends every user action as an intent; apart
 * from isMonth and the error text nothing is computed here, and the top lists and query results
 * are read straight from the dashboard.
 */
@Composable
fun StatisticsScreen(modifier: Modifier = Modifier, viewModel: StatisticsViewModel = koinViewModel()) {
    val state = viewModel.collectAsState().value
    val context = LocalContext.current
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val dashboard = state.dashboard
    // Any filter other than ByMonth counts as by-date, both for the toggle highlight and for the
    // mode passed to advanced query.
    val isMonth = state.selectedFilter == StatisticsContract.FilterType.ByMonth

    // Keyed on Unit, so the dashboard loads once when the tab enters composition.
    LaunchedEffect(Unit) { viewModel.setIntent(StatisticsContract.Intent.LoadDashboard) }

    // One collector for all effects, on the main thread: errors open the message dialog, date
    // pickers go to the collector built with the current state, whose dates bound the pickers.
    viewModel.collectSideEffect { effect ->
        withContext(Dispatchers.Main.immediate) {
            // Each non-error effect gets a new StatisticsEffectCollector built from the context,
            // state and view model at hand when the effect arrives.
            when (effect) {
                is StatisticsContract.SideEffect.ShowError -> errorMessage = effect.error.message.orEmpty()
                else -> StatisticsEffectCollector(context, state, viewModel).emit(effect)
            }
        }
    }

    // Forces left-to-right layout for the whole tab, so toggles, the start–end range and ranking
    // columns keep their order even under a right-to-left locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(modifier.fillMaxSize().background(OkColor.grayLight5)) {
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(64.dp)
                        .clip(RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp))
                        .background(OkColor.white),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(stringResource(R.string.statistics), color = OkColor.black, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                }

                // 营业额：今日 / 昨日 / 本月 / 上月。
                Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The amounts come from state as ready-made strings and are shown unchanged.
                    RevenueCard(stringResource(R.string.today_revenue_label), state.todayAmount, Modifier.weight(1f))
                    RevenueCard(stringResource(R.string.yesterday_revenue_label), state.yesterdayAmount, Modifier.weight(1f))
                }
                Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    RevenueCard(stringResource(R.string.current_month_revenue_label), state.currentMonthAmount, Modifier.weight(1f))
                    RevenueCard(stringResource(R.string.last_month_revenue_label), state.lastMonthAmount, Modifier.weight(1f))
                }

                // 昨日 / 上月排行，点击跳转完整排行榜。
                TopListCard(state.yesterdayRankLabel, dashboard.yesterday_rank, state.languageTag, "yesterday")
                // The type string tells the ranking screen which period to open, "yesterday" or
                // "last_month".
                TopListCard(state.lastMonthRankLabel, dashboard.last_month_rank, state.languageTag, "last_month")

                // 范围查询：按日 / 按月，开始 — 结束，按金额 / 按销量。
                StatisticsCard {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The first pill is highlighted unless the filter is by month; tapping
                        // only sends the intent, and the highlight moves when the state changes.
                        PillToggle(
                            stringResource(R.string.by_date), stringResource(R.string.by_month), !isMonth, Modifier.weight(1f),
                            { viewModel.setIntent(StatisticsContract.Intent.SelectFilter(StatisticsContract.FilterType.ByDate)) },
                            { viewModel.setIntent(StatisticsContract.Intent.SelectFilter(StatisticsContract.FilterType.ByMonth)) },
                        )
                        // Amount sort highlights the first pill; every other sort highlights the
                        // second.
                        PillToggle(
                            stringResource(R.string.by_amount), stringResource(R.string.by_sales),
                            state.selectedSort == StatisticsContract.SortType.Amount, Modifier.weight(1f),
                            { viewModel.setIntent(StatisticsContract.Intent.SelectSort(StatisticsContract.SortType.Amount)) },
                            { viewModel.setIntent(StatisticsContract.Intent.SelectSort(StatisticsContract.SortType.Quantity)) },
                        )
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Tapping a date box does not open a picker itself; the view model answers
                        // with a side effect that ends in showDatePicker.
                        DateBox(state.startDate, Modifier.weight(1f)) { viewModel.setIntent(StatisticsContract.Intent.ShowStartDatePicker) }
                        Text("—", Modifier.padding(horizontal = 8.dp), color = OkColor.grayLight1)
                        DateBox(state.endDate, Modifier.weight(1f)) { viewModel.setIntent(StatisticsContract.Intent.ShowEndDatePicker) }
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Confirm only sends Query; the results card below shows whatever the
                        // dashboard holds, so it changes once the view model updates the
                        // dashboard.
                        ActionButton(stringResource(R.string.confirm), OkColor.carrot, Modifier.weight(1f)) {
                            viewModel.setIntent(StatisticsContract.Intent.Query)
                        }
                        ActionButton(stringResource(R.string.advanced_query), OkColor.blueLight, Modifier.weight(1f)) {
                            // Advanced query takes the mode and both dates as currently shown,
                            // without sending Query first.
                            MainNav.navigate(MainDestination.AdvancedQuery.route(if (isMonth) "month" else "date", state.startDate, state.endDate))
                        }
                    }
                }

                // 查询结果：汇总、订单、排行。
                val summary = dashboard.query_summary
                // Resolved here because stringResource can only be called during composition, not
                // inside the click lambda; the same text becomes the overlay title through
                // ShowRanking.
                val rankingTitle = stringResource(R.string.sales_ranking)
                StatisticsCard {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            stringResource(R.string.total_amount_format, summary.total_price),
                            Modifier.weight(1f), color = OkColor.black, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                        )
                        // The order count is the size of the order list shown below, not a
                        // separate total.
                        Text(stringResource(R.string.order_count_format, dashboard.query_orders.size), color = OkColor.grayLight1, fontSize = 13.sp)
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 10.dp)) {
                        // Each payment amount is shown with a ¥ prefix added by AmountCell.
                        AmountCell(stringResource(R.string.cash), summary.in_cash, Modifier.weight(1f))
                        AmountCell(stringResource(R.string.wechat_pay), summary.in_wechat, Modifier.weight(1f))
                        AmountCell(stringResource(R.string.alipay), summary.in_alipay, Modifier.weight(1f))
                    }
                    // Every order gets its own row inside the scrolling column.
                    dashboard.query_orders.forEach { order ->
                        Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(order.order_no, color = OkColor.black, fontSize = 13.sp)
                                Text(order.paid_at, color = OkColor.grayLight1, fontSize = 12.sp)
                            }
                            Text("¥${order.total_price}", color = OkColor.redLight, fontSize = 14.sp, fontFamily = dinFamily)
                        }
                    }
                    ActionButton(rankingTitle, OkColor.orangeLight, Modifier.fillMaxWidth().padding(top = 12.dp)) {
                        viewModel.setIntent(StatisticsContract.Intent.ShowRanking(rankingTitle))
                    }
                }
            }

            // 查询范围的排行，盖在页面上；点击任意处关闭。
            if (state.showRanking) {
                // Drawn after the scrolling column inside the Box, so it covers the page; the
                // title comes from state as set by ShowRanking.
                Box(
                    Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.46f))
                        .clickable { viewModel.setIntent(StatisticsContract.Intent.HideRanking) },
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        Modifier.fillMaxWidth().padding(horizontal = 24.dp).clip(RoundedCornerShape(14.dp))
                            .background(OkColor.white).padding(16.dp),
                    ) {
                        Text(state.rankingTitle, color = OkColor.black, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        // Lists the ranking of the queried range, unlike the top lists, which hold
                        // yesterday and last month.
                        RankingRows(dashboard.query_ranking, state.languageTag)
                    }
                }
            }

            // Blank messages fall back to the generic try-later text; dismissing sets errorMessage
            // back to null.
            errorMessage?.let { ErrorMessageDialog(it.ifBlank { stringResource(R.string.operation_failed_try_later) }) { errorMessage = null } }
            // The spinner covers the tab whenever isLoading is set, including each later query,
            // not only the first load.
            if (state.isLoading) FullScreenLoading()
        }
    }
}

/**
 * Shared white rounded card; its own 16dp top padding spaces consecutive cards evenly.
 */
@Composable
private fun StatisticsCard(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 16.dp).clip(RoundedCornerShape(18.dp))
            .background(OkColor.white).padding(horizontal = 18.dp, vertical = 14.dp),
    ) { content() }
}

/**
 * One revenue tile; callers give it weight so two tiles share a row equally.
 */
@Composable
private fun RevenueCard(label: String, amount: String, modifier: Modifier) {
    Column(modifier.clip(RoundedCornerShape(18.dp)).background(OkColor.white).padding(horizontal = 16.dp, vertical = 14.dp)) {
        Text(label, color = OkColor.grayLight1, fontSize = 13.sp)
        Text(amount, Modifier.padding(top = 6.dp), color = OkColor.black, fontSize = 20.sp, fontFamily = dinFamily)
    }
}

/** A top list of the dashboard; its two links open the full dish or category ranking of [type]. */
@Composable
private fun TopListCard(title: String, items: List<StatisticRankingItem>, languageTag: String, type: String) {
    StatisticsCard {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), color = OkColor.black, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(
                stringResource(R.string.sales_ranking),
                Modifier.clickable { MainNav.navigate(MainDestination.StatisticRanking.route(type, "food")) }.padding(start = 12.dp),
                color = OkColor.carrot, fontSize = 13.sp,
            )
            Text(
                stringResource(R.string.category_ranking),
                Modifier.clickable { MainNav.navigate(MainDestination.StatisticRanking.route(type, "category")) }.padding(start = 12.dp),
                color = OkColor.carrot, fontSize = 13.sp,
            )
        }
        RankingRows(items, languageTag)
    }
}

/**
 * The rank shown is the list position plus one, so items are ranked in the order given; an empty
 * list draws no rows.
 */
@Composable
private fun RankingRows(items: List<StatisticRankingItem>, languageTag: String) {
    items.forEachIndexed { index, item ->
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${index + 1}", Modifier.width(28.dp), color = OkColor.grayLight1, fontSize = 13.sp)
            Text(item.displayName(languageTag), Modifier.weight(1f), color = OkColor.black, fontSize = 13.sp)
            Text(
                stringResource(R.string.quantity_amount_format, item.quantity_record, item.amountText()),
                color = OkColor.redLight, fontSize = 13.sp, fontFamily = dinFamily,
            )
        }
    }
}

/**
 * Two-option switch whose second half is selected exactly when the first is not, so one half is
 * always highlighted.
 */
@Composable
private fun PillToggle(
    first: String,
    second: String,
    firstSelected: Boolean,
    modifier: Modifier,
    onFirst: () -> Unit,
    onSecond: () -> Unit,
) {
    Row(
        modifier.height(36.dp).clip(RoundedCornerShape(18.dp)).border(1.dp, OkColor.grayLight4, RoundedCornerShape(18.dp))
            .padding(2.dp),
    ) {
        // The index picks the callback: index 0 runs onFirst, index 1 onSecond.
        listOf(first to firstSelected, second to !firstSelected).forEachIndexed { index, (text, selected) ->
            Box(
                Modifier.weight(1f).fillMaxSize().clip(RoundedCornerShape(16.dp))
                    .background(if (selected) OkColor.orangeLight else Color.Transparent)
                    .clickable(onClick = if (index == 0) onFirst else onSecond),
                contentAlignment = Alignment.Center,
            ) {
                Text(text, color = if (selected) OkColor.white else OkColor.grayLight1, fontSize = 13.sp)
            }
        }
    }
}

@Composable
private fun DateBox(date: String, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier.height(36.dp).clip(RoundedCornerShape(8.dp)).background(OkColor.grayLight5).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The date string is shown as given, in whatever format the state holds.
        Text(date, color = OkColor.black, fontSize = 15.sp, fontFamily = dinFamily)
    }
}

@Composable
private fun ActionButton(text: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier.height(40.dp).clip(RoundedCornerShape(20.dp)).background(color).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = OkColor.white, fontSize = 15.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
    }
}

@Composable
private fun AmountCell(label: String, amount: String, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = OkColor.grayLight1, fontSize = 12.sp)
        // The ¥ sign is prepended here, so amount must come without it.
        Text("¥$amount", color = OkColor.black, fontSize = 14.sp, fontFamily = dinFamily)
    }
}

/**
 * The range query's date picker: like [showRankingDatePicker], "yyyy-MM" in month mode and
 * "yyyy-MM-dd" otherwise, bounded by [minDate] and [maxDate] in the same format when given, so the
 * end is never picked before the start.
 */
fun showDatePicker(
    context: Context,
    currentDate: String,
    isMonthMode: Boolean,
    minDate: String? = null,
    maxDate: String? = null,
    onDateSelected: (String) -> Unit,
) {
    // Locale.US keeps ASCII digits; the same pattern parses the current date and both bounds and
    // shapes the returned text.
    val format = SimpleDateFormat(if (isMonthMode) "yyyy-MM" else "yyyy-MM-dd", Locale.US)
    val calendar = Calendar.getInstance()
    // An unparsable current date leaves the calendar at the present time; a month-mode value
    // parses to the first day of that month.
    runCatching { format.parse(currentDate) }.getOrNull()?.let { calendar.time = it }
    // The listener's month is 0-based, hence the +1; e.g. month index 2 with day 5 yields the
    // month "03" and day "05", and month mode drops the day.
    val dialog = DatePickerDialog(
        context,
        R.style.OrangeDatePickerDialog,
        { _, year, month, day ->
            onDateSelected(
                if (isMonthMode) String.format(Locale.US, "%04d-%02d", year, month + 1)
                else String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            )
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH),
    )
    // A bound that is null or fails to parse stays unset; a month-mode bound parses to the first
    // day of its month.
    minDate?.let { runCatching { format.parse(it) }.getOrNull() }?.let { dialog.datePicker.minDate = it.time }
    maxDate?.let { runCatching { format.parse(it) }.getOrNull() }?.let { dialog.datePicker.maxDate = it.time }
    if (isMonthMode) {
        // getIdentifier returns 0 when the platform has no such id, and findViewById can return
        // null for a picker without that view; in both cases the day column stays visible.
        val identifier = context.resources.getIdentifier("day", "id", "android")
        if (identifier != 0) dialog.datePicker.findViewById<View>(identifier)?.visibility = View.GONE
    }
    dialog.show()
}
