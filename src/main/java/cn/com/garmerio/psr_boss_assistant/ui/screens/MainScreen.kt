/*
 * Renders the home page: a content area for the selected tab above a bottom bar with the Home,
 * Statistics and Settings tabs. The Home tab shows the restaurant and staff names, today's takings
 * on a notched card and the grid of module menus with their counts; a menu tap opens its route
 * through MainNav. The Statistics tab hosts the statistics screen and the Settings tab hosts
 * SettingsScreen inside a Box, so its full-size dialogs cover the tab. Data loads once each time the
 * screen enters composition, so coming back from a module refreshes the counts.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.HomeMenuItem
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.MainContract
import cn.com.garmerio.psr_boss_assistant.vm.MainViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState

/**
 * Route `main`. Tab 0 is Home, 1 Statistics and 2 Settings, as held in State.selectedTab.
 */
@Composable
fun MainScreen(viewModel: MainViewModel = koinViewModel()) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val state by viewModel.collectAsState(lifecycleOwner.lifecycle.currentStateAsState().value)

    LaunchedEffect(Unit) {
        viewModel.setIntent(MainContract.Intent.LoadLocalData)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OkColor.grayLight5)
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .statusBarsPadding()
        ) {
            when (state.selectedTab) {
                1 -> StatisticsScreen(Modifier.fillMaxSize())
                2 -> SettingsScreen(Modifier.fillMaxSize())
                else -> HomeTab(state)
            }
        }
        MainTabBar(
            selectedTab = state.selectedTab,
            onSelect = { viewModel.setIntent(MainContract.Intent.SelectTab(it)) }
        )
    }
}

/**
 * Names, the takings card and the menu grid, scrolling together.
 */
@Composable
private fun HomeTab(state: MainContract.State) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 18.dp)
    ) {
        Text(
            text = state.restaurantName,
            color = OkColor.black,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = state.staffName,
            modifier = Modifier.padding(top = 4.dp),
            color = OkColor.grayNatural,
            fontSize = 15.sp
        )
        RevenueCard(state, Modifier.padding(top = 18.dp))
        // Three menus a row; a short last row keeps its cells at the same width.
        state.menus.chunked(3).forEach { row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                row.forEach { item ->
                    HomeMenuCell(item, Modifier.weight(1f))
                }
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Today's total on the notched card, with the five payment kinds below it. The amounts arrive
 * already formatted with their currency sign.
 */
@Composable
private fun RevenueCard(state: MainContract.State, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RevenueAmountShape())
            .background(OkColor.gradientPrimary)
            .padding(horizontal = 20.dp, vertical = 18.dp)
    ) {
        Text(
            text = stringResource(R.string.today_revenue_label),
            color = OkColor.white,
            fontSize = 15.sp
        )
        Text(
            text = state.todayRevenue,
            modifier = Modifier.padding(top = 6.dp),
            color = OkColor.white,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold
        )
        Row(modifier = Modifier.fillMaxWidth().padding(top = 14.dp)) {
            RevenueAmount(stringResource(R.string.cash), state.cashAmount, Modifier.weight(1f))
            RevenueAmount(stringResource(R.string.wechat_pay), state.wechatAmount, Modifier.weight(1f))
            RevenueAmount(stringResource(R.string.alipay), state.alipayAmount, Modifier.weight(1f))
        }
        Row(modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) {
            RevenueAmount(stringResource(R.string.member_consume), state.memberBalanceAmount, Modifier.weight(1f))
            RevenueAmount(stringResource(R.string.voucher_consume), state.customerGiftAmount, Modifier.weight(1f))
            Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
private fun RevenueAmount(label: String, amount: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(text = label, color = OkColor.white, fontSize = 12.sp)
        Text(
            text = amount,
            modifier = Modifier.padding(top = 2.dp),
            color = OkColor.white,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * One module: its icon on its own colour, the label and the count in the count colour. A tap
 * opens the module's route.
 */
@Composable
private fun HomeMenuCell(item: HomeMenuItem, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(OkColor.white)
            .clickable { item.navRoute?.let { MainNav.navigate(it) } }
            .padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(item.bgColor),
            contentAlignment = Alignment.Center
        ) {
            item.iconRes?.let {
                Icon(painterResource(it), contentDescription = null, modifier = Modifier.size(24.dp), tint = OkColor.white)
            } ?: item.icon?.let {
                Icon(it, contentDescription = null, modifier = Modifier.size(24.dp), tint = OkColor.white)
            }
        }
        Text(
            text = stringResource(item.labelRes),
            modifier = Modifier.padding(top = 8.dp),
            color = OkColor.black,
            fontSize = 14.sp
        )
        Text(
            text = item.count.toString(),
            modifier = Modifier.padding(top = 2.dp),
            color = item.countColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * The bottom bar; the selected tab is drawn in carrot, the others in gray.
 */
@Composable
private fun MainTabBar(selectedTab: Int, onSelect: (Int) -> Unit) {
    val tabs = listOf(
        R.string.home to R.drawable.ic_home,
        R.string.statistics to R.drawable.ic_chart,
        R.string.settings to R.drawable.ic_gear
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .background(OkColor.white)
            .navigationBarsPadding()
            .height(64.dp)
    ) {
        tabs.forEachIndexed { index, (labelRes, iconRes) ->
            val color = if (index == selectedTab) OkColor.carrot else OkColor.grayNatural
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .clickable { onSelect(index) },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(painterResource(iconRes), contentDescription = null, modifier = Modifier.size(24.dp), tint = color)
                Text(text = stringResource(labelRes), color = color, fontSize = 12.sp)
            }
        }
    }
}
