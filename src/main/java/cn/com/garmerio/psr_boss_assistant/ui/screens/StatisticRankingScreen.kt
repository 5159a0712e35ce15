/*
 * Shows a ranking table of dishes or categories, driven by a view model that exposes state and
 * side effects through an Orbit container. The screen sends LoadRanking whenever `type` or `scope`
 * changes. Every tap on the date label or the day/month and amount/quantity toggles becomes an
 * intent, and the view model decides what to reload. A date tap comes back as a ShowDatePicker
 * side effect, which the screen turns into a platform DatePickerDialog through
 * showRankingDatePicker; the picked date returns as an UpdateDate intent. A full-screen loading
 * overlay covers everything while `isLoading` is true.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.amountText
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily
import cn.com.garmerio.psr_boss_assistant.vm.StatisticRankingContract
import cn.com.garmerio.psr_boss_assistant.vm.StatisticRankingViewModel
import cn.com.garmerio.psr_boss_assistant.vm.StatisticsContract
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 统计看板 → 菜品 / 品类排行榜。 */
@Composable
fun StatisticRankingScreen(
    type: String,
    scope: String,
    viewModel: StatisticRankingViewModel = koinViewModel(),
) {
    // The state is re-read on each recomposition, and every label, selection flag and table row
    // below comes from this snapshot.
    val state = viewModel.collectAsState().value
    val context = LocalContext.current
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // The title and the name column header follow the view model's rankScope, not the
    // `type`/`scope` arguments, so they change only once the view model has written the new scope
    // into state.
    val isCategory = state.rankScope == StatisticRankingContract.RankScope.Category
    val title = if (isCategory) stringResource(R.string.category_ranking) else stringResource(R.string.sales_ranking)
    val nameHeader = if (isCategory) stringResource(R.string.category_name) else stringResource(R.string.food_name)

    // This effect is keyed on both arguments, so it runs on first composition and again whenever
    // either one changes, sending a fresh LoadRanking each time.
    LaunchedEffect(type, scope) { viewModel.setIntent(StatisticRankingContract.Intent.LoadRanking(type, scope)) }
    // Keyed on Unit, this collector starts once and lives as long as the screen stays in
    // composition. A ShowError opens the message dialog.
    LaunchedEffect(Unit) {
        viewModel.container.sideEffectFlow.collect { effect ->
            if (effect is StatisticRankingContract.SideEffect.ShowError) errorMessage = effect.error.message.orEmpty()
            if (effect is StatisticRankingContract.SideEffect.ShowDatePicker) withContext(Dispatchers.Main.immediate) {
                // The dialog callback only forwards the picked string as UpdateDate; the string is
                // "yyyy-MM" in month mode and "yyyy-MM-dd" otherwise, matching what
                // showRankingDatePicker parses.
                showRankingDatePicker(context, effect.currentDate, effect.isMonthMode) { date ->
                    viewModel.setIntent(StatisticRankingContract.Intent.UpdateDate(date))
                }
            }
        }
    }

    // Layout is forced left-to-right so the back arrow stays on the left and the rank, name,
    // quantity and amount columns keep their order under right-to-left locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // The outer Box lets the loading overlay added after the Column draw on top of all
        // content.
        Box(
            Modifier.fillMaxSize().background(OkColor.grayLight5),
        ) {
            Column(Modifier.fillMaxSize()) {
                // 标题栏。
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(88.dp)
                        .clip(RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp))
                        .background(OkColor.white)
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The back button gets a 44dp tap target with a 24dp icon centred inside it.
                    Box(
                        Modifier.size(44.dp).clickable { MainNav.back() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_back),
                            contentDescription = stringResource(R.string.back),
                            tint = OkColor.black,
                            modifier = Modifier.size(24.dp),
                        )
                    }
                    // weight(1f) gives the title all the width left between the two 44dp side
                    // boxes.
                    Box(
                        Modifier.weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            title,
                            color = OkColor.black,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // This empty box matches the back button's width so the title is centred on
                    // the screen rather than shifted right by the arrow.
                    Box(Modifier.size(44.dp))
                }

                // 筛选白卡（日期 + 范围 + 排序）。
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 16.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(OkColor.white)
                        .padding(horizontal = 22.dp, vertical = 14.dp),
                ) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A blank label shows a dash. Tapping it does not open a dialog directly;
                        // it asks the view model, which replies with the ShowDatePicker side
                        // effect collected above.
                        Text(
                            text = state.rankingDateLabel.ifBlank { "—" },
                            modifier = Modifier.clickable {
                                viewModel.setIntent(StatisticRankingContract.Intent.ShowDatePicker)
                            },
                            color = OkColor.black,
                            fontSize = 15.sp,
                            fontFamily = dinFamily,
                        )
                        // This segmented control is a fixed 174dp pill with 2dp inner padding, so
                        // each weighted tab is (174 - 4) / 2 = 85dp wide.
                        Row(
                            modifier = Modifier
                                .width(174.dp)
                                .height(36.dp)
                                .clip(RoundedCornerShape(18.dp))
                                .border(1.dp, OkColor.grayLight4, RoundedCornerShape(18.dp))
                                .background(OkColor.white)
                                .padding(2.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The selected flag compares against state.timeScope. Tapping the tab
                            // that is already selected still sends SelectTimeScope.
                            RankingTab(
                                stringResource(R.string.daily_statistics),
                                state.timeScope == StatisticRankingContract.TimeScope.ByDay,
                                Modifier.weight(1f),
                            ) { viewModel.setIntent(StatisticRankingContract.Intent.SelectTimeScope(StatisticRankingContract.TimeScope.ByDay)) }
                            RankingTab(
                                stringResource(R.string.monthly_statistics),
                                state.timeScope == StatisticRankingContract.TimeScope.ByMonth,
                                Modifier.weight(1f),
                            ) { viewModel.setIntent(StatisticRankingContract.Intent.SelectTimeScope(StatisticRankingContract.TimeScope.ByMonth)) }
                        }
                    }
                    Row(
                        Modifier.fillMaxWidth().padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            stringResource(R.string.sort_method),
                            color = OkColor.black,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Row(
                            modifier = Modifier
                                .width(174.dp)
                                .height(36.dp)
                                .clip(RoundedCornerShape(18.dp))
                                .border(1.dp, OkColor.grayLight4, RoundedCornerShape(18.dp))
                                .background(OkColor.white)
                                .padding(2.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The sort options come from StatisticsContract.SortType rather than
                            // the ranking contract, so both contracts share one sort type.
                            RankingTab(
                                stringResource(R.string.sales_amount),
                                state.sort == StatisticsContract.SortType.Amount,
                                Modifier.weight(1f),
                            ) { viewModel.setIntent(StatisticRankingContract.Intent.SelectSort(StatisticsContract.SortType.Amount)) }
                            RankingTab(
                                stringResource(R.string.sales_quantity),
                                state.sort == StatisticsContract.SortType.Quantity,
                                Modifier.weight(1f),
                            ) { viewModel.setIntent(StatisticRankingContract.Intent.SelectSort(StatisticsContract.SortType.Quantity)) }
                        }
                    }
                }

                // 排行榜白卡（数据空时为空表格）。
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The whole table is a single lazy item, so every row is composed at once.
                    // With an empty ranking list, only the header row appears inside the card.
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(18.dp))
                                .background(OkColor.white)
                                .padding(horizontal = 16.dp, vertical = 16.dp),
                        ) {
                            RankingTableHeader(nameHeader)
                            // The rank shown is the list position plus one, so the display order
                            // is exactly the order the view model supplies; the third entry shows
                            // 3.
                            state.ranking.forEachIndexed { index, item ->
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The column widths (34, weighted, 56, 76 dp) and the 16dp
                                    // start padding must stay in step with RankingTableHeader, or
                                    // the headers will not line up with the data.
                                    Text(
                                        "${index + 1}",
                                        modifier = Modifier.width(34.dp),
                                        color = OkColor.black,
                                        fontSize = 13.sp,
                                        textAlign = TextAlign.Center,
                                    )
                                    Text(
                                        item.displayName(state.languageTag),
                                        modifier = Modifier.weight(1f).padding(start = 16.dp),
                                        color = OkColor.black,
                                        fontSize = 13.sp,
                                    )
                                    Text(
                                        "${item.quantity_record}",
                                        modifier = Modifier.width(56.dp),
                                        color = OkColor.black,
                                        fontSize = 13.sp,
                                        textAlign = TextAlign.Center,
                                    )
                                    // The amount is formatted by amountText and given a yuan
                                    // prefix, then right-aligned to sit under the header's
                                    // end-aligned label.
                                    Text(
                                        "¥${item.amountText()}",
                                        modifier = Modifier.width(76.dp),
                                        color = OkColor.redLight,
                                        fontSize = 13.sp,
                                        fontFamily = dinFamily,
                                        textAlign = TextAlign.End,
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Drawn last inside the Box, the overlay stacks above the column while loading.
            if (state.isLoading) FullScreenLoading()
            errorMessage?.let { ErrorMessageDialog(it.ifBlank { stringResource(R.string.operation_failed_try_later) }) { errorMessage = null } }
        }
    }
}

/**
 * Draws the grey header row using the same widths and padding as the data rows. The caller chooses
 * `nameTitle` as either the category or the dish label.
 */
@Composable
private fun RankingTableHeader(nameTitle: String) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Text(
            stringResource(R.string.serial_number),
            modifier = Modifier.width(34.dp),
            color = OkColor.grayLight1,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        Text(
            nameTitle,
            modifier = Modifier.weight(1f).padding(start = 16.dp),
            color = OkColor.grayLight1,
            fontSize = 13.sp,
        )
        Text(
            stringResource(R.string.quantity),
            modifier = Modifier.width(56.dp),
            color = OkColor.grayLight1,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        Text(
            stringResource(R.string.amount),
            modifier = Modifier.width(76.dp),
            color = OkColor.grayLight1,
            fontSize = 13.sp,
            textAlign = TextAlign.End,
        )
    }
}

/**
 * Draws one segment of a pill toggle. It fills the parent row's height (36dp minus 2dp padding on
 * each side), and its 16dp corners sit inside the 18dp pill. A selected segment gets an orange
 * background with white medium-weight text; an unselected one is transparent with grey text.
 */
@Composable
private fun RankingTab(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) OkColor.orangeLight else Color.Transparent)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (selected) OkColor.white else OkColor.grayLight1,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
        )
    }
}

/** 排行榜筛选用的橙色系统日期选择器。*/
fun showRankingDatePicker(
    context: Context,
    currentDate: String,
    isMonthMode: Boolean,
    onDateSelected: (String) -> Unit,
) {
    // The calendar starts at the current time. If parsing fails or returns null, the dialog opens
    // on today.
    val calendar = Calendar.getInstance()
    try {
        // The parse pattern must match the mode's string shape. A "yyyy-MM" parse leaves the day
        // at the first of the month.
        val format = if (isMonthMode) SimpleDateFormat("yyyy-MM", Locale.US) else SimpleDateFormat("yyyy-MM-dd", Locale.US)
        format.parse(currentDate)?.let { calendar.time = it }
    } catch (e: Exception) {
        // A malformed or empty `currentDate` throws a ParseException, which is printed and
        // swallowed so the picker still opens.
        e.printStackTrace()
    }

    val datePickerDialog = DatePickerDialog(
        context,
        R.style.OrangeDatePickerDialog,
        { _, year, month, day ->
            val dateString = if (isMonthMode) {
                // DatePicker months are zero-based, so 1 is added; picker month 0 becomes "01". In
                // month mode the `day` argument is dropped.
                String.format(Locale.US, "%04d-%02d", year, month + 1)
            } else {
                // Zero-padding keeps the widths fixed, so the year is four digits and month and
                // day are two; month 2, day 5 gives "-03-05".
                String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            }
            onDateSelected(dateString)
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH),
    )

    // 月份模式下隐藏 day（日）选择列。
    if (isMonthMode) {
        try {
            // This looks up the platform's id for the day column by name. A result of 0 means no
            // such resource, and findViewById can return null, so in either case the full date
            // picker stays visible.
            val identifier = context.resources.getIdentifier("day", "id", "android")
            if (identifier != 0) datePickerDialog.datePicker.findViewById<View>(identifier)?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Only the button labels change here. The dialog itself is passed as the click listener,
    // because DatePickerDialog implements DialogInterface.OnClickListener, so the positive button
    // still delivers the date to the callback above.
    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), datePickerDialog)
    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm), datePickerDialog)

    // The styling runs in OnShowListener because getButton returns the buttons only after the
    // dialog has been created by show().
    datePickerDialog.setOnShowListener {
        // The same orange is used for both button texts and the picker's background tint.
        val primary = android.graphics.Color.rgb(255, 96, 0)
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.apply {
            setTextColor(primary)
            // Both TextView.minWidth and View.minimumWidth are cleared so each button shrinks to
            // its text. setPadding takes raw pixels, not dp.
            minWidth = 0
            minimumWidth = 0
            setPadding(16, 0, 16, 0)
        }
        datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.apply {
            setTextColor(primary)
            minWidth = 0
            minimumWidth = 0
            setPadding(16, 0, 16, 0)
        }
        datePickerDialog.datePicker.backgroundTintList = ColorStateList.valueOf(primary)
    }
    // The window is resized after show() so the dialog wraps the picker's content instead of
    // keeping the default dialog width.
    datePickerDialog.show()
    datePickerDialog.window?.setLayout(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
    )
}
