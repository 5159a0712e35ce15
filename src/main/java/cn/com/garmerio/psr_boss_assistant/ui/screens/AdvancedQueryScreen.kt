/*
 * The advanced query opened from the Statistics tab's range query (route
 * advanced_query/{mode}/{start}/{end}): one AdvancedQueryItemContent card per day of the range,
 * with its income and refunds by payment method, loaded by AdvancedQueryViewModel.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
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
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.DailySummary
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily
import cn.com.garmerio.psr_boss_assistant.vm.AdvancedQueryContract
import cn.com.garmerio.psr_boss_assistant.vm.AdvancedQueryViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * mode, start and end are the route arguments and go to the view model unchanged; the header shows
 * the state's dates, not these strings.
 */
@Composable
fun AdvancedQueryScreen(
    mode: String,
    start: String,
    end: String,
    viewModel: AdvancedQueryViewModel = koinViewModel(),
) {
    val state = viewModel.collectAsState().value
    // Held here, not in the view model: null hides the error dialog and any string shows it.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Keyed on the three arguments, so the load runs once per entry into composition and again
    // only when one of them changes, not on every recomposition.
    LaunchedEffect(mode, start, end) { viewModel.setIntent(AdvancedQueryContract.Intent.InitWithParams(mode, start, end)) }

    // An error with no message becomes an empty string, which still opens the dialog; the blank
    // text is replaced by the generic failure text below.
    viewModel.collectSideEffect {
        when (it) {
            is AdvancedQueryContract.SideEffect.ShowError -> errorMessage = it.error.message.orEmpty()
        }
    }

    // The layout stays left-to-right whatever the locale's direction, so the back arrow and the
    // dates keep their places.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(Modifier.fillMaxSize().background(OkColor.grayLight5)) {
            Column(Modifier.fillMaxSize()) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .height(88.dp)
                        .clip(RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp))
                        .background(OkColor.white)
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The 44dp box gives the 24dp back icon a larger touch area.
                    Box(Modifier.size(44.dp).clickable { MainNav.back() }, contentAlignment = Alignment.Center) {
                        Icon(
                            painter = painterResource(R.drawable.ic_back),
                            contentDescription = stringResource(R.string.back),
                            tint = OkColor.black,
                            modifier = Modifier.size(24.dp),
                        )
                    }
                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(R.string.advanced_query), color = OkColor.black, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        Text("${state.startDate} — ${state.endDate}", color = OkColor.grayLight1, fontSize = 13.sp, fontFamily = dinFamily)
                    }
                    // An empty 44dp box matches the back button's width, so the weighted title
                    // column is centred on the bar.
                    Box(Modifier.size(44.dp))
                }

                // One card per day.
                val days = state.dailyData
                // Each card is keyed by its DailySummary date, cast from the untyped item;
                // LazyColumn needs distinct keys, so dailyData must not hold the same date twice.
                val itemKey = AdvancedQueryItemKey({ (it as DailySummary).date }, days)
                val itemContent = AdvancedQueryItemContent(days)
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp),
                    contentPadding = PaddingValues(vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // When itemKey gives null for an index, the index itself becomes the key; each
                    // index renders the card that itemContent builds from days.
                    items(
                        count = days.size,
                        key = { index -> itemKey(index) ?: index },
                        contentType = AdvancedQueryContentType(AdvancedQueryNullContentType, days),
                    ) { index -> with(itemContent) { invoke(index) } }
                }
            }

            // A blank message falls back to the "operation failed, try later" text, and closing
            // the dialog sets errorMessage back to null.
            errorMessage?.let { ErrorMessageDialog(it.ifBlank { stringResource(R.string.operation_failed_try_later) }) { errorMessage = null } }
            // Drawn last in the Box, so the spinner sits over the header and list while
            // state.isLoading holds.
            if (state.isLoading) FullScreenLoading()
        }
    }
}
