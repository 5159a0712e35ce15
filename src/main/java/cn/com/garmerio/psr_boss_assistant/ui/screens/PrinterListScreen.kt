/*
 * Renders the printer management screen as an MVI view that collects ViewModel state and turns
 * every tap into an Intent instead of changing data itself. A Load intent is sent once on entry,
 * and one-off side effects from the ViewModel become either a toast or a navigation call. Printers
 * are split into cloud and local groups by isNetPrinter, and the selected tab filters and sorts
 * the list before it is drawn as PrinterCard rows, each carrying a TypeTag. A delete dialog
 * appears whenever state holds a delete target, and its wording and confirm intent depend on how
 * many dishes are still bound to that printer.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.Printer
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.components.SimpleDialog
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.alkatipFamily
import cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily
import cn.com.garmerio.psr_boss_assistant.ui.theme.puhuiFamily
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListContract
import cn.com.garmerio.psr_boss_assistant.vm.PrinterListViewModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * 打印管理列表（MVI）。
 *
 *  - "云打印" Tab 显示 `Printer.isNetPrinter` 为 true 的打印机，"本地打印" Tab 显示其余打印机。
 *
 * View 层职责：
 *  - 渲染页头 / Tab / 列表 / FAB
 *  - 分发用户意图到 ViewModel
 *  - 处理一次性副作用（Toast、导航）
 */
@Composable
fun PrinterListScreen(
    onBack: () -> Unit = { MainNav.back() },
    viewModel: PrinterListViewModel = koinViewModel(),
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The lifecycle state is read as Compose state, so this function recomposes on each lifecycle
    // change and hands the new value to collectAsState.
    val lifecycleState by lifecycle.currentStateAsState()
    // Everything below reads this snapshot, and it only changes through intents sent to the
    // ViewModel, so the UI never edits printers, tabs or dialog flags directly.
    val state by viewModel.collectAsState(lifecycleState)

    // Holds at most one pending toast message, with null meaning nothing to show; a message that
    // arrives before the previous one is shown replaces it.
    var toast by remember { mutableStateOf<String?>(null) }

    // 首次进入拉取打印机列表
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the load runs once each time the screen enters composition and is not
        // repeated on recomposition.
        viewModel.setIntent(PrinterListContract.Intent.Load)
    }

    // 处理一次性副作用
    viewModel.collectSideEffect { effect -> withContext(Dispatchers.Main.immediate) {
        when (effect) {
            is PrinterListContract.SideEffect.ShowError -> {
                // The throwable is logged in full, while the toast shows only its message; if that
                // message is null, toast stays null and nothing is shown.
                LogUtils.e("PrinterListScreen", effect.error)
                toast = effect.error.message
            }
            is PrinterListContract.SideEffect.ShowMessage -> {
                toast = effect.msg
            }
            is PrinterListContract.SideEffect.NavigateToEdit -> {
                // The printer id from the effect is built into the destination route, so the edit
                // screen opens for exactly that printer.
                MainNav.navigate(MainDestination.PrinterEdit.route(effect.printerId))
            }
            is PrinterListContract.SideEffect.NavigateToBind -> {
                MainNav.navigate(MainDestination.PrinterBind.route(effect.printerId))
            }
        }
    } }

    // Toast 回显（toast 一次性消耗，避免重复弹）
    toast?.let { msg ->
        LaunchedEffect(msg) {
            // Keyed on the message text, and the next line clears toast, which removes this effect
            // from composition, so a later identical message still starts a fresh effect and shows
            // again.
            ToastUtils.showShort(msg)
            toast = null
        }
    }

    // Only the exact tag "ug" selects alkatipFamily; any other tag, including an empty one, falls
    // back to puhuiFamily.
    val family = if (state.languageTag == "ug") alkatipFamily else puhuiFamily

    // Layout is forced left-to-right whatever the locale, and every Text below inherits a 14 sp
    // base style in the chosen family unless it passes its own fontSize or weight.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Ltr,
        LocalTextStyle provides TextStyle(fontSize = 14.sp, fontFamily = family),
    ) {
        Box(modifier = Modifier.fillMaxSize().background(OkColor.grayLight5)) {
            Column(modifier = Modifier.fillMaxSize().navigationBarsPadding()) {
                PrinterListTopBar(onBack = onBack)

                // Both counts are taken over all printers, whatever tab is selected; for example 3
                // cloud and 2 local printers give labels "(3)" and "(2)", and the two counts
                // always add up to printers.size.
                val cloudCount = state.printers.count { it.isNetPrinter }
                val localCount = state.printers.count { !it.isNetPrinter }
                // 页内 Tab（云 / 本地）
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color(0xFFECEEF3))
                        .padding(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Tab 0 is cloud and tab 1 is local; a tab value other than 0 or 1 highlights
                    // neither tab, while the filter below treats every value but 0 as local.
                    PrinterTab(
                        text = "云打印 ($cloudCount)",
                        selected = state.tab == 0,
                        onClick = { viewModel.setIntent(PrinterListContract.Intent.SwitchTab(0)) },
                        modifier = Modifier.weight(1f),
                    )
                    PrinterTab(
                        text = "本地打印 ($localCount)",
                        selected = state.tab == 1,
                        onClick = { viewModel.setIntent(PrinterListContract.Intent.SwitchTab(1)) },
                        modifier = Modifier.weight(1f),
                    )
                }

                // 按当前 Tab 过滤 + 按 id 降序
                val filtered = state.printers
                    .filter { if (state.tab == 0) it.isNetPrinter else !it.isNetPrinter }
                    .sortedByDescending { it.id }

                // The filter above keeps the printers of the current tab and sorts them by id,
                // highest first, so ids 4, 9, 7 show as 9, 7, 4. The empty hint appears only when
                // not loading; during a load an empty list is drawn under the loading overlay
                // instead.
                if (filtered.isEmpty() && !state.isLoading) {
                    Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Text(
                            text = if (state.tab == 0) "还没有云打印机，点右下角 ＋ 添加" else "还没有本地打印机，点右下角 ＋ 添加",
                            color = Color(0xFF8A95A3),
                            fontSize = 15.sp,
                        )
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Items are keyed by printer id, so row state follows a printer when the
                        // order changes, and LazyColumn requires these ids to be unique.
                        items(filtered, key = { it.id }) { printer ->
                            PrinterCard(
                                printer = printer,
                                foodCount = state.foodCounts[printer.id] ?: 0,
                                languageTag = state.languageTag,
                                onClick = { viewModel.setIntent(PrinterListContract.Intent.BindPrinter(printer)) },
                                onEditClick = { viewModel.setIntent(PrinterListContract.Intent.EditPrinter(printer)) },
                                onDeleteClick = { viewModel.setIntent(PrinterListContract.Intent.ClickDelete(printer)) },
                            )
                        }
                        // The trailing 96 dp spacer lets the last card scroll up past the screen
                        // bottom, toward the add button, which uses the same 96 dp bottom padding.
                        item { Spacer(Modifier.height(96.dp)) }
                    }
                }
            }

            // FAB 添加打印机（根据当前 Tab 决定建哪种类型）
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .navigationBarsPadding()
                    .padding(end = 18.dp, bottom = 96.dp)
                    .size(58.dp)
                    .shadow(elevation = 6.dp, shape = CircleShape)
                    .clip(CircleShape)
                    .background(OkColor.carrot)
                    .clickable { viewModel.setIntent(PrinterListContract.Intent.CreatePrinter(state.tab == 0)) },
                contentAlignment = Alignment.Center,
            ) {
                // The clickable above sends CreatePrinter(true) only when tab 0 is selected, so
                // any other tab value creates a non-cloud printer.
                Text("＋", color = OkColor.white, fontSize = 30.sp, fontWeight = FontWeight.Medium)
            }

            // Drawn after the list and the add button inside the Box, so the overlay covers both,
            // and the delete dialog drawn next sits above it.
            if (state.isLoading) FullScreenLoading()

            // 删除对话框
            state.deleteTarget?.let { target ->
                if (state.deleteBoundCount > 0) {
                    // With at least one bound dish, the dialog offers unbind-and-delete
                    // (ConfirmUnbindAndDelete) or dismissal. While isDeleting is true both buttons
                    // do nothing, which stops repeated taps from sending duplicate intents, and
                    // the dialog stays until state clears deleteTarget.
                    val msg = "「${target.displayName(state.languageTag)}」已绑定 ${state.deleteBoundCount} 道菜。\n按规则必须先解绑菜品才能删除。"
                    SimpleDialog(
                        title = "无法直接删除",
                        message = msg,
                        positiveText = if (state.isDeleting) "处理中..." else "一键解绑并删除",
                        negativeText = "去解绑",
                        onDismissRequest = {
                            if (!state.isDeleting) viewModel.setIntent(PrinterListContract.Intent.DismissDeleteDialog)
                        },
                        onPositiveButtonClick = {
                            if (!state.isDeleting) viewModel.setIntent(PrinterListContract.Intent.ConfirmUnbindAndDelete)
                        },
                    )
                } else {
                    // A bound count of zero or less gives a plain confirmation that sends
                    // ConfirmDelete, guarded by isDeleting in the same way.
                    val msg = "确定删除「${target.displayName(state.languageTag)}」吗？删除后该机将不再出票。"
                    SimpleDialog(
                        title = "删除打印机",
                        message = msg,
                        positiveText = if (state.isDeleting) "删除中..." else "删除",
                        negativeText = "取消",
                        onDismissRequest = {
                            if (!state.isDeleting) viewModel.setIntent(PrinterListContract.Intent.DismissDeleteDialog)
                        },
                        onPositiveButtonClick = {
                            if (!state.isDeleting) viewModel.setIntent(PrinterListContract.Intent.ConfirmDelete)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Header bar with a 44 dp back button on the left, a weighted title column and a trailing 44 dp
 * spacer that balances the button so the titles stay centered. statusBarsPadding is applied before
 * height, so the 88 dp excludes the status bar inset, and clipping before background rounds only
 * the bottom corners.
 */
@Composable
private fun PrinterListTopBar(onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(88.dp)
            .clip(RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp))
            .background(OkColor.white)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(44.dp).clickable(onClick = onBack), contentAlignment = Alignment.Center) {
            Icon(
                painter = painterResource(R.drawable.ic_back),
                contentDescription = stringResource(R.string.back),
                modifier = Modifier.size(24.dp),
                tint = OkColor.black,
            )
        }
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = "打印管理", color = OkColor.black, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text(text = "打印机与菜品绑定", color = Color(0xFF9AA7B5), fontSize = 12.sp)
        }
        Spacer(Modifier.size(44.dp))
    }
}

/**
 * One segment of the tab switcher. Clipping comes before background and clickable, so both the
 * white fill and the ripple follow the rounded shape, and the caller's weight modifier gives both
 * tabs equal width.
 */
@Composable
private fun PrinterTab(text: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(11.dp))
            .background(if (selected) OkColor.white else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (selected) OkColor.carrot else Color(0xFF6B7787),
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * One printer row with a type-colored icon, a name and a type tag, an address line, a dish count
 * and edit and delete buttons. The edit and delete controls have their own clickables, which take
 * those taps, so they fire onEditClick or onDeleteClick instead of the card's onClick.
 */
@Composable
fun PrinterCard(
    printer: Printer,
    foodCount: Int,
    languageTag: String,
    onClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    // Shadow is applied before clip so it is drawn outside the rounded bounds instead of being cut
    // off.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(2.dp, RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (printer.isNetPrinter) Color(0xFFFFF3E8) else Color(0xFFE8F3FF)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_printer),
                contentDescription = "打印机",
                modifier = Modifier.size(28.dp),
                tint = if (printer.isNetPrinter) OkColor.carrot else Color(0xFF2F7DE1),
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill = false lets a long name shrink to leave room for the type tag,
                // while a short name takes only its own width.
                Text(
                    text = printer.displayName(languageTag),
                    color = OkColor.black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f, fill = false),
                )
                Spacer(Modifier.width(8.dp))
                TypeTag(printer.printerType)
            }
            Spacer(Modifier.height(3.dp))
            // Cloud printers show their serial number, or a placeholder when it is blank; others
            // show ip:port, so a blank ip with port 9100 reads "未填 IP:9100". The port is printed
            // as stored, with no check.
            Text(
                text = if (printer.isNetPrinter) "SN: " + printer.serialNumber.ifBlank { "未填写" }
                else (printer.ip.ifBlank { "未填 IP" }) + ":" + printer.port,
                color = Color(0xFF8A95A3),
                fontSize = 12.sp,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Row(verticalAlignment = Alignment.Bottom) {
                // For printerType 2 the count is replaced by a dash and the unit by " 全部", so
                // foodCount is not shown for that type.
                Text(
                    text = if (printer.printerType == 2) "—" else "$foodCount",
                    color = OkColor.carrot,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = dinFamily,
                )
                Text(
                    text = if (printer.printerType == 2) " 全部" else " 道菜",
                    color = Color(0xFF9AA7B5),
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 1.dp),
                )
            }
            // 编辑 / 删除按钮
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "编辑",
                    color = OkColor.carrot,
                    fontSize = 12.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFFFF3E8))
                        .clickable(onClick = onEditClick)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                )
                Spacer(Modifier.width(8.dp))
                Icon(
                    painter = painterResource(R.drawable.ic_trash),
                    contentDescription = "删除",
                    modifier = Modifier
                        .size(20.dp)
                        .clickable(onClick = onDeleteClick),
                    tint = Color(0xFFFF3B30),
                )
            }
        }
    }
}

@Composable
private fun TypeTag(type: Int) {
    // Type 1 and type 2 get their own color and label, and every other value, including 0 or an
    // unknown number, falls into the last branch.
    val (bg, text) = when (type) {
        1 -> Color(0xFF8A6AE1) to "备用"
        2 -> Color(0xFFE1A23C) to "划菜"
        else -> Color(0xFF2EA36B) to "后厨"
    }
    Text(
        text = text,
        color = OkColor.white,
        fontSize = 10.5.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bg)
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}
