/*
 * Renders the add/edit printer form and turns every user action into a PrinterEditContract intent
 * on an Orbit view model obtained through Koin, keeping no form data of its own. Data flows one
 * way: intents go to the view model, its state is collected back and drives every field, tab and
 * chip, and its side effects either feed a one-shot toast or navigate back after a save. A Load
 * intent is sent once per printerId on entry, so the form is filled from view-model state rather
 * than from arguments. The private composables below are stateless styling pieces that only report
 * clicks through callbacks.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.PrinterEditContract
import cn.com.garmerio.psr_boss_assistant.vm.PrinterEditViewModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * 打印机编辑页。
 *
 * - printerId == 0 → "新增打印机"，顶部显示 [云打印 / 本地打印] tab
 * - printerId != 0 → "编辑打印机"，只显示对应类型字段，不可切换类型
 *
 * 首次进入通过 intent `Load(printerId)` 填充已有数据。
 */
@Composable
fun PrinterEditScreen(
    printerId: Long,
    onBack: () -> Unit = { MainNav.back() },
    viewModel: PrinterEditViewModel = koinViewModel(),
) {
    // 按当前生命周期状态 collect 页面状态
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // State is read-only here and every field below reflects it, so typed text only appears once
    // the view model has reduced the matching intent into new state.
    val state by viewModel.collectAsState(lifecycleState)
    // Holds a pending toast text; the toast effect below sets it back to null right after showing
    // it.
    var toast by remember { mutableStateOf<String?>(null) }

    // Keyed on printerId, so Load is sent on first composition and again only if a different id is
    // passed; ordinary recompositions do not resend it.
    LaunchedEffect(printerId) {
        viewModel.setIntent(PrinterEditContract.Intent.Load(printerId))
    }
    // ShowError and ShowMessage both go through the pending-toast path, while Saved shows its own
    // toast at once and then leaves the screen through onBack.
    viewModel.collectSideEffect { effect -> withContext(Dispatchers.Main.immediate) {
        when (effect) {
            is PrinterEditContract.SideEffect.ShowError -> {
                // The whole throwable is logged but only its message is shown; a null message
                // leaves toast null, so that error produces no toast.
                LogUtils.e("PrinterEditScreen", effect.error)
                toast = effect.error.message
            }
            is PrinterEditContract.SideEffect.ShowMessage -> { toast = effect.msg }
            PrinterEditContract.SideEffect.Saved -> {
                ToastUtils.showShort("已保存")
                onBack()
            }
        }
    } }
    // 弹出一次后清空
    toast?.let {
        // Keyed by the text, so each new message starts a fresh effect; clearing toast drops
        // this effect from composition, so the same text arriving again later is shown again
        // rather than ignored.
        LaunchedEffect(it) { ToastUtils.showShort(it); toast = null }
    }
    
    // 编辑表单固定为 LTR，不随设备语言方向变化
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Box stacks its children, which lets the loading overlay added last draw above the whole
        // form.
        Box(modifier = Modifier.fillMaxSize().background(OkColor.grayLight5), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier.fillMaxSize().navigationBarsPadding(),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                // 顶 bar
                Row(modifier = Modifier.fillMaxWidth().statusBarsPadding()
                    .height(88.dp).clip(RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp)).background(OkColor.white).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // A 44dp touch target around the 24dp icon.
                    Box(modifier = Modifier.size(44.dp).clickable(onClick = onBack), contentAlignment = Alignment.Center) {
                        Icon(
                            painter = painterResource(R.drawable.ic_back),
                            contentDescription = stringResource(R.string.back),
                            modifier = Modifier.size(24.dp),
                            tint = OkColor.black
                        )
                    }
                    // Weight 1f takes all the width left between the back box and the 44dp spacer.
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Follows state.printerId, not the printerId argument, so the title
                        // reflects what Load put into state; 0 means a new printer.
                        Text(text = if (state.printerId == 0L) "新增打印机" else "编辑打印机", color = OkColor.black, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        // The hint switches with the printer kind so the user knows which fields
                        // the card below expects.
                        Text(text = if(state.isNetPrinter) "云打印 · 填 SN 即可" else "本地打印 · 填内网 IP + 端口", color = Color(0xFF9AA7B5), fontSize = 12.sp)
                    }
                    // Mirrors the 44dp back button so the title is centred on the bar: on a 360dp
                    // bar with 8dp padding each side, 344 − 88 leaves 256dp for the title, sitting
                    // evenly about the middle.
                    Spacer(Modifier.size(44.dp))
                }
                // weight(1f) gives the scrolling form all height left between top bar and save
                // button, so the button stays pinned at the bottom while the fields scroll.
                Column(modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                    // The kind tabs appear only when adding; when editing, isNetPrinter comes from
                    // loaded state and this screen offers no control to change it.
                    if (state.printerId == 0L) {
                        Row(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0xFFECEEF3)).padding(4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                            // Tab selection is derived from isNetPrinter, so exactly one of the
                            // two tabs is always highlighted.
                            EditTab(text = "云打印", selected = state.isNetPrinter, onClick = { viewModel.setIntent(PrinterEditContract.Intent.SetIsNetPrinter(true)) }, modifier = Modifier.weight(1f))
                            EditTab(text = "本地打印", selected = !state.isNetPrinter, onClick = { viewModel.setIntent(PrinterEditContract.Intent.SetIsNetPrinter(false)) }, modifier = Modifier.weight(1f))
                        }
                    }
                    FormCard {
                        OutlinedTextField(value = state.nameZh, onValueChange = { viewModel.setIntent(PrinterEditContract.Intent.SetNameZh(it))}, modifier = Modifier.fillMaxWidth(), label = { Text("中文名称") }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = OkColor.carrot, focusedLabelColor = OkColor.carrot))
                        Spacer(Modifier.height(10.dp))
                        OutlinedTextField(value = state.nameUg, onValueChange = { viewModel.setIntent(PrinterEditContract.Intent.SetNameUg(it)) }, modifier = Modifier.fillMaxWidth(), label = { Text("维文名称") }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = OkColor.carrot, focusedLabelColor = OkColor.carrot))
                    }
                    FormCard {
                        // Only the chosen kind's fields are shown; hiding the other kind's fields
                        // does not touch their values in state.
                        if (state.isNetPrinter) {
                            OutlinedTextField(value = state.serialNumber, onValueChange = {viewModel.setIntent(
                                PrinterEditContract.Intent.SetSerialNumber(it))}, modifier = Modifier.fillMaxWidth(), label = { Text("SN") }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = OkColor.carrot, focusedLabelColor = OkColor.carrot))
                            Text(modifier = Modifier.padding(top = 4.dp), text = "机身标签序列号，填 SN 即可绑定", color = Color(0xFF9AA7B5), fontSize = 11.sp)
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // IP 与端口放在同一行
                                OutlinedTextField(value = state.ip, onValueChange = { viewModel.setIntent(PrinterEditContract.Intent.SetIp(it))}, modifier = Modifier.weight(2f), label = { Text("IP") }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = OkColor.carrot, focusedLabelColor = OkColor.carrot))
                                Spacer(Modifier.width(10.dp))
                                // Port gets weight 1f against the IP field's 2f, so after the 10dp
                                // spacer the IP field takes two thirds of the row and port one
                                // third. Port is edited as a String like every other field here.
                                OutlinedTextField(value = state.port, onValueChange = {viewModel.setIntent(PrinterEditContract.Intent.SetPort(it))}, modifier = Modifier.weight(1f), label = { Text("端口") }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = OkColor.carrot, focusedLabelColor = OkColor.carrot))
                            }
                            Text(modifier = Modifier.padding(top = 4.dp), text = "9100 为 ESC/POS 标准端口，一般不用改", color = Color(0xFF9AA7B5), fontSize = 11.sp)
                        }
                    }
                    FormCard {
                        // The caption sits inside the card above the chips, using the shared grey
                        // label style.
                        SectionLabel("票据类型（决定职责）")
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The printerType codes are not in display order: kitchen sends 0,
                            // pass counter 2 and backup 1. Each chip is selected by comparing
                            // state.printerType with the same code it sends, so a value outside
                            // these three leaves no chip highlighted.
                            TypeChip(label = "后厨", sub = "绑菜分单", selected = state.printerType == 0, onClick = { viewModel.setIntent(PrinterEditContract.Intent.SetPrinterType(0)) }, modifier = Modifier.weight(1f))
                            TypeChip(label = "划菜台", sub = "整单总票", selected = state.printerType == 2, onClick = { viewModel.setIntent(PrinterEditContract.Intent.SetPrinterType(2)) }, modifier = Modifier.weight(1f))
                            // Weight 1.2 out of a total 3.2 gives the backup chip 37.5% of the
                            // row, room for its longer sub-label.
                            TypeChip(label = "备用", sub = "故障接管", selected = state.printerType == 1, onClick = { viewModel.setIntent(PrinterEditContract.Intent.SetPrinterType(1)) }, modifier = Modifier.weight(1.2f))
                        }
                        Text(modifier = Modifier.padding(top = 6.dp), text = "后厨＝按绑定菜品分单出票；划菜台＝每个动作出一张总单；备用＝主机故障时接管", color = Color(0xFF9AA7B5), fontSize = 11.sp)
                    }
                    FormCard {
                        OptionRow("打印语言") {
                            // Language codes are 1 for bilingual, 2 for 中文 and 3 for 维文; the
                            // bilingual chip's weight 1.4 of 3.4 gives it about 41% of the chip
                            // area for its longer label.
                            OptionChip(label = "双语 中+维", selected = state.languageType == 1, onClick = { viewModel.setIntent(PrinterEditContract.Intent.SetLanguageType(1)) }, modifier = Modifier.weight(1.4f))
                            OptionChip(label = "中文", selected = state.languageType == 2, onClick = { viewModel.setIntent(PrinterEditContract.Intent.SetLanguageType(2)) }, modifier = Modifier.weight(1f))
                            OptionChip(label = "维文", selected = state.languageType == 3, onClick = { viewModel.setIntent(PrinterEditContract.Intent.SetLanguageType(3)) }, modifier = Modifier.weight(1f))
                        }
                        Spacer(Modifier.height(10.dp))
                        OptionRow("纸张宽度") {
                            // printerSize holds the paper width in millimetres; only 58 and 80 can
                            // be picked here, and any other stored value shows neither chip as
                            // selected.
                            OptionChip(label = "58mm", selected = state.printerSize == 58, onClick = { viewModel.setIntent(PrinterEditContract.Intent.SetPrinterSize(58)) }, modifier = Modifier.weight(1f))
                            OptionChip(label = "80mm", selected = state.printerSize == 80, onClick = { viewModel.setIntent(PrinterEditContract.Intent.SetPrinterSize(80)) }, modifier = Modifier.weight(1f))
                        }
                    }
                    // Keeps a gap under the last card so it does not sit flush against the save
                    // button area when scrolled to the end.
                    Spacer(Modifier.height(8.dp))
                }
                // 底部保存按钮
                Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
                    // While isSaving the button is dimmed and its click is disabled, so repeated
                    // taps cannot queue further Save intents until state clears the flag.
                    Box(
                        modifier = Modifier.fillMaxWidth().height(48.dp).clip(RoundedCornerShape(14.dp))
                            .background(if (state.isSaving) Color(0xFFFFB989) else OkColor.carrot)
                            .clickable(enabled = !state.isSaving) { viewModel.setIntent(PrinterEditContract.Intent.Save) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = if (state.isSaving) "保存中..." else "保存打印机", color = OkColor.white, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            // Drawn after the Column inside the Box, so it covers the form and the save button
            // while isLoading is true.
            if (state.isLoading) {
                FullScreenLoading()
            }
        }
    }
}

/**
 * White rounded card whose content is placed in a Column, so children stack vertically and callers
 * add their own spacers between them.
 */
@Composable
private fun FormCard(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(16.dp)).background(OkColor.white).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) { content() }
}

/**
 * Grey caption with an 8dp gap below it, used above a group of chips inside a card.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(modifier = Modifier.padding(bottom = 8.dp), text = text, color = Color(0xFF8A95A3), fontSize = 12.5.sp)
}

/**
 * A selected tab gets a white fill and carrot text over the grey track drawn by its parent Row;
 * the caller passes a weight so the two tabs split the track evenly.
 */
@Composable
private fun EditTab(text: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(modifier = modifier.clip(RoundedCornerShape(11.dp)).background(if (selected) OkColor.white else Color.Transparent).clickable(onClick = onClick).padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
        Text(text = text, color = if (selected) OkColor.carrot else Color(0xFF6B7787), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Two-line chip of fixed 48dp height whose colours depend only on selected; it holds no state and
 * just forwards the click.
 */
@Composable
private fun TypeChip(label: String, sub: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.height(48.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color(if (selected) 0xFFFFF7F1 else 0xFFF8FAFC)).clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = label, color = if (selected) OkColor.carrot else Color(0xFF6B7787), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Text(text = sub, color = if (selected) OkColor.carrot else Color(0xFF9AA7B5), fontSize = 9.sp)
    }
}

/**
 * The fixed 64dp label width keeps chips in separate OptionRows starting at the same x; content
 * runs in RowScope so callers can give chips weights over the remaining width.
 */
@Composable
private fun OptionRow(label: String, content: @Composable RowScope.() -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(modifier = Modifier.width(64.dp), text = label, color = Color(0xFF8A95A3), fontSize = 12.5.sp)
        Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) { content() }
    }
}

@Composable
private fun OptionChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.height(32.dp).clip(RoundedCornerShape(8.dp))
            .background(Color(if (selected) 0xFFFFF7F1 else 0xFFF8FAFC)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = label, color = if (selected) OkColor.carrot else Color(0xFF6B7787), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
