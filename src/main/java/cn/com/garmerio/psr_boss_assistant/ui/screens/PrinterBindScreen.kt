/*
 * Shows a screen where the user picks which dishes, grouped by category, a given printer will
 * print, and saves that selection. PrinterBindScreen sends a Load intent for the printer id,
 * renders whatever state the PrinterBindViewModel publishes, and turns every tap into an intent
 * (toggle a dish, toggle a whole category, collapse a category, save). The composable keeps no
 * selection of its own: selectedFoodIds, collapsedCategoryIds and foodOtherCount all come from the
 * view model's state and flow down as plain values. Side effects become a one-shot toast. Once
 * state.saved turns true, the screen calls onBack.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.data.Printer
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.data.formattedPrice
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.alkatipFamily
import cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily
import cn.com.garmerio.psr_boss_assistant.ui.theme.puhuiFamily
import cn.com.garmerio.psr_boss_assistant.vm.PrinterBindContract
import cn.com.garmerio.psr_boss_assistant.vm.PrinterBindViewModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils

/**
 * 绑定菜品 —— 按类别分组勾选；保存后返回。
 */
@Composable
fun PrinterBindScreen(
    printerId: Long,
    onBack: () -> Unit = { MainNav.back() },
    viewModel: PrinterBindViewModel = koinViewModel(),
) {
    // The current lifecycle state is read here and passed to the Orbit collectAsState call. That
    // call's result is the snapshot of PrinterBindContract state that drives the whole screen.
    val lifecycleState = LocalLifecycleOwner.current.lifecycle.currentStateAsState().value
    val state = viewModel.collectAsState(lifecycleState).value
    // Holds at most one pending toast message. Side effects write it, and the effect further down
    // clears it after showing it.
    var toast by remember { mutableStateOf<String?>(null) }
    // Keyed on printerId, so Load is sent once per printer id. A recomposition with the same id
    // does not reload, but a new id sends Load again.
    LaunchedEffect(printerId) { viewModel.setIntent(PrinterBindContract.Intent.Load(printerId)) }
    viewModel.collectSideEffect {
        when (it) {
            is PrinterBindContract.SideEffect.ShowError -> {
                // The error is logged in full, but only its message is shown. A null message
                // leaves toast null, so no toast appears.
                LogUtils.e("PrinterBindScreen", it.error); toast = it.error.message
            }
            is PrinterBindContract.SideEffect.ShowMessage -> toast = it.msg
        }
    }
    // 保存完成后返回
    LaunchedEffect(state.saved) { if (state.saved) onBack() }
    // The LaunchedEffect only exists while toast is non-null. Resetting toast to null removes it
    // from composition. Because of that, the same text arriving again later still re-enters
    // composition and shows again.
    toast?.let { msg -> LaunchedEffect(msg) { ToastUtils.showShort(msg); toast = null } }

    // printer is null until the view model has loaded it. Below, that hides the header card and
    // makes the subtitle fall back to a prompt.
    val printer = state.printer
    // A null printer and a printer whose display name is blank both go through orEmpty, so both
    // end up showing the fixed prompt text as the subtitle.
    val sub = printer?.displayName(state.languageTag).orEmpty().ifBlank { "选择要出票的菜品" }
    // Counts every selected food id across all categories. The header card and the save button
    // label both show this total.
    val selCount = state.selectedFoodIds.size

    // Forces left-to-right layout for every language. The language tag only switches the default
    // font, to alkatipFamily for "ug" and to puhuiFamily for everything else.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Ltr,
        LocalTextStyle provides TextStyle(
            fontSize = 14.sp,
            fontFamily = if (state.languageTag == "ug") alkatipFamily else puhuiFamily,
        ),
    ) {
        // The Box lets the loading overlay at the end be drawn on top of the whole column instead
        // of being laid out below it.
        Box(modifier = Modifier.fillMaxSize().background(OkColor.grayLight5)) {
            Column(modifier = Modifier.fillMaxSize()) {
                // —— 顶部栏（返回 + 标题/副标题）——
                Row(
                    modifier = Modifier.fillMaxWidth().statusBarsPadding().height(88.dp)
                        .clip(RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp))
                        .background(OkColor.white).padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A 44dp tap target around a 24dp icon, so the back button is easier to hit
                    // than its glyph.
                    Box(
                        modifier = Modifier.size(44.dp).clickable(onClick = onBack),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_back),
                            contentDescription = stringResource(R.string.back),
                            modifier = Modifier.size(24.dp), tint = OkColor.black,
                        )
                    }
                    // weight(1f) takes all the space left between the two 44dp side boxes, which
                    // keeps the title block centred in the bar.
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("绑定菜品", color = OkColor.black, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        Text(sub, color = Color(0xFF9AA7B5), fontSize = 12.sp)
                    }
                    // An empty 44dp box that mirrors the back button's width. Without it the title
                    // would sit off-centre, shifted to the right.
                    Spacer(modifier = Modifier.size(44.dp))
                }

                when {
                    // The empty-category message only appears once loading has finished. While
                    // loading, an empty list is shown under the overlay instead, so the message
                    // never flashes before the data arrives.
                    state.categories.isEmpty() && !state.isLoading -> Box(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) { Text("还没有菜品，请先在「菜品管理」添加", color = Color(0xFF8A95A3), fontSize = 15.sp) }
                    else -> LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 10.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The header card is the first list item, and only when a printer has
                        // loaded. Its fixed key "bind_head" cannot collide with category keys,
                        // because those all start with "cat_".
                        printer?.let {
                            item(key = "bind_head") {
                                BindHeadCard(printer = it, languageTag = state.languageTag, selectedCount = selCount, categories = state.categories, selectedFoodIds = state.selectedFoodIds)
                            }
                        }
                        // Each category is one lazy item keyed by its id. Two categories with the
                        // same id would give duplicate keys, and LazyColumn rejects those.
                        state.categories.forEach { category ->
                            val collapsed = state.collapsedCategoryIds.contains(category.id)
                            item(key = "cat_${category.id}") {
                                // Every callback only sends an intent carrying the category or
                                // food id. The new selection reaches this card through the next
                                // state, not by changing anything locally.
                                CategoryGroupCard(
                                    category = category,
                                    languageTag = state.languageTag,
                                    selectedFoodIds = state.selectedFoodIds,
                                    foodOtherCount = state.foodOtherCount,
                                    collapsed = collapsed,
                                    onToggleAll = { viewModel.setIntent(PrinterBindContract.Intent.ToggleCategoryAll(category.id)) },
                                    onHeaderClick = { viewModel.setIntent(PrinterBindContract.Intent.ToggleCategory(category.id)) },
                                    onToggleFood = { foodId -> viewModel.setIntent(PrinterBindContract.Intent.ToggleFood(foodId)) },
                                )
                            }
                        }
                    }
                }

                // —— 底部「保存绑定」——
                Column(
                    modifier = Modifier.fillMaxWidth().background(OkColor.grayLight5)
                        .padding(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 16.dp)
                        .navigationBarsPadding(),
                ) {
                    // While state.isSaving is true, the button turns a lighter colour and its
                    // clickable is disabled. This stops a second Save intent from being sent
                    // before the first one finishes.
                    Box(
                        modifier = Modifier.fillMaxWidth().height(46.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (state.isSaving) Color(0xFFFFB989) else OkColor.carrot)
                            .clickable(enabled = !state.isSaving) { viewModel.setIntent(PrinterBindContract.Intent.Save) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The label uses the same selCount total as the header card, for example
                        // "保存绑定（3 道菜）" when three dishes are selected in any categories.
                        Text(
                            if (state.isSaving) "保存中..." else "保存绑定（${selCount} 道菜）",
                            color = OkColor.white, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            // Drawn last inside the Box, so it covers the list and the buttons while
            // state.isLoading is true.
            if (state.isLoading) FullScreenLoading()
        }
    }
}

/** 自绘圆形勾选框（选中时填充并显示 ✓）。 */
@Composable
private fun RoundCheck(checked: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier, sizeDp: Int = 24) {
    // The border and the fill use the same colour when checked, so a checked box looks solid. When
    // unchecked, only the grey ring shows on a transparent background.
    Box(
        modifier = modifier.size(sizeDp.dp).clip(CircleShape)
            .border(2.dp, if (checked) OkColor.carrot else Color(0xFFD5DBE3), CircleShape)
            .background(if (checked) OkColor.carrot else Color.Transparent)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The tick's font size follows the box size: the default sizeDp of 24 gives a 14sp tick.
        if (checked) Text("✓", color = OkColor.white, fontSize = (sizeDp - 10).sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Draws a coloured label for a printer's printerType.
 */
@Composable
private fun BindTypeTag(type: Int) {
    // Types 1 and 2 each get their own colour and label. Any other value, including ones not
    // listed, falls through to the green third label.
    val (bg, label) = when (type) {
        1 -> Color(0xFF8A6AE1) to "备用"
        2 -> Color(0xFFE1A23C) to "划菜"
        else -> Color(0xFF2EA36B) to "后厨"
    }
    // The background comes from the shared pair chosen above, so the label and its colour always
    // change together.
    Text(
        text = label,
        modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(bg)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = OkColor.white, fontSize = 10.5.sp, fontWeight = FontWeight.Bold,
    )
}

/**
 * Draws a small grey rounded text chip. The tint and background colours can be overridden per
 * call.
 */
@Composable
private fun InfoChip(text: String, tint: Color = Color(0xFF6B7787), bg: Color = Color(0xFFF2F5F8)) {
    // The clip comes before the background, so the background is drawn with rounded corners.
    Text(
        text, modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(bg).padding(horizontal = 8.dp, vertical = 3.dp),
        color = tint, fontSize = 11.5.sp,
    )
}

/** 顶部打印机信息头卡：图标+名+标签 / 已选道数行 / 规则提示 / 底部参数 chip。 */
@Composable
private fun BindHeadCard(printer: Printer, languageTag: String, selectedCount: Int, categories: List<FoodCategory>, selectedFoodIds: Set<Long>) {
    // Rows are stacked in this order: identity, selected-count strip, rule hint, parameter chips.
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(OkColor.white).padding(horizontal = 16.dp, vertical = 13.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // isNetPrinter switches both this tile's background and the icon tint, from the blue
            // pair to the carrot pair.
            Box(
                modifier = Modifier.size(38.dp).clip(RoundedCornerShape(12.dp))
                    .background(if (printer.isNetPrinter) Color(0xFFFFF3E8) else Color(0xFFE8F3FF)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(painter = painterResource(R.drawable.ic_printer), contentDescription = "打印机", modifier = Modifier.size(22.dp),
                    tint = if (printer.isNetPrinter) OkColor.carrot else Color(0xFF2F7DE1))
            }
            Spacer(modifier = Modifier.width(10.dp))
            // The name is not given a weight or an overflow setting, so a long name pushes the
            // type tag to the right.
            Text(printer.displayName(languageTag), color = OkColor.black, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.width(8.dp))
            BindTypeTag(printer.printerType)
        }
        // 已选道数 + 类别 chip
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 9.dp)
                .clip(RoundedCornerShape(10.dp)).border(1.5.dp, Color(0xFFFFD9BD), RoundedCornerShape(10.dp))
                .background(Color(0xFFFFF7F1)).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This is the same total as selCount in the screen, drawn in the DIN font.
            Text(selectedCount.toString(), color = OkColor.carrot, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = dinFamily)
            Spacer(modifier = Modifier.width(6.dp))
            // weight(1f, fill = false) lets the text shrink when space runs out, but never
            // stretch. The spacer that follows takes the remaining width and pushes the category
            // chips to the right edge.
            Text("道菜将打印到此机", modifier = Modifier.weight(1f, fill = false), color = Color(0xFFB06A3A), fontSize = 13.sp)
            Spacer(modifier = Modifier.weight(1f))
            // 列出已选道数最多的前两个类别
            val catCounts = categories.mapNotNull { cat ->
                val n = cat.foods.count { selectedFoodIds.contains(it.id) }
                // Categories with no selected dishes are dropped. The rest are sorted by count,
                // largest first, and the top two are kept. For example, A=3, B=0, C=5 gives C 5
                // then A 3. The sort is stable, so ties keep the original category order.
                if (n > 0) cat.displayName(languageTag) to n else null
            }.sortedByDescending { it.second }.take(2)
            // When nothing is selected, catCounts is empty and no chips are drawn.
            catCounts.forEach { (name, n) ->
                Spacer(modifier = Modifier.width(6.dp))
                Text("$name $n", modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(OkColor.white)
                    .border(1.dp, Color(0xFFFFD0AC), RoundedCornerShape(6.dp)).padding(horizontal = 7.dp, vertical = 2.dp),
                    color = OkColor.carrot, fontSize = 11.sp)
            }
        }
        Text("仅勾选菜品才会出票到这台打印机；类别行＝整类全选或取消", modifier = Modifier.padding(top = 8.dp), color = Color(0xFF8A95A3), fontSize = 12.5.sp)
        // 参数 chip（纸宽 + 语言类型）
        Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // printerSize is shown as it stands, with "mm" added.
            InfoChip("${printer.printerSize}mm")
            // languageType values 2 and 3 each get a single-language label. Every other value is
            // shown as the bilingual label.
            InfoChip(
                when (printer.languageType) { 2 -> "中文"; 3 -> "维文"; else -> "中+维 双语" },
            )
        }
    }
}

/** 一个类别分组卡：类别行（类别名 + 已选 N/N + 全选）+ 其下菜品行。 */
@Composable
private fun CategoryGroupCard(
    category: FoodCategory,
    languageTag: String,
    selectedFoodIds: Set<Long>,
    foodOtherCount: Map<Long, Int>,
    collapsed: Boolean,
    onToggleAll: () -> Unit,
    onHeaderClick: () -> Unit,
    onToggleFood: (Long) -> Unit,
) {
    // Both counts only look at this category's own foods. Selected ids from other categories have
    // no effect on this card.
    val foodCount = category.foods.size
    val selectedCount = category.foods.count { selectedFoodIds.contains(it.id) }
    // Requiring foodCount > 0 keeps an empty category from showing as fully checked, even though 0
    // == 0.
    val allSelected = foodCount > 0 && selectedCount == foodCount
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(OkColor.white),
    ) {
        // 类别行（整行可点 → 折叠/展开；右侧小勾 → 整类全选/取消）
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onHeaderClick).padding(start = 16.dp, end = 16.dp, top = 11.dp, bottom = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(category.displayName(languageTag), modifier = Modifier.weight(1f), color = OkColor.black, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The ▶ marker only appears while the category is collapsed. Nothing is drawn in its
            // place when the category is expanded.
            if (collapsed) {
                Text("▶", color = Color(0xFF9AA7B5), fontSize = 10.sp)
                Spacer(modifier = Modifier.width(8.dp))
            }
            // The red warning needs at least one dish. An empty category shows "已选 0 / 0" instead.
            if (selectedCount == 0 && foodCount > 0) {
                Text("本机未选", color = Color(0xFFE15B5B), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            } else {
                Text("已选 $selectedCount / $foodCount", color = Color(0xFF9AA7B5), fontSize = 12.sp, fontFamily = dinFamily)
            }
            Spacer(modifier = Modifier.width(10.dp))
            // A fixed 36dp slot, shared with the food rows, lines up every check circle in one
            // column.
            Box(modifier = Modifier.width(36.dp), contentAlignment = Alignment.CenterEnd) {
                // The check has its own click handler, separate from the header row's collapse
                // click. This lets it send ToggleCategoryAll without also collapsing the category.
                RoundCheck(checked = allSelected, onClick = onToggleAll)
            }
        }
        // Collapsing only hides the rows here. It leaves the category's selection unchanged, so
        // the count in the header stays correct.
        if (!collapsed) {
            // The last food gets no divider, so the card's rounded bottom edge is not crossed by a
            // line.
            category.foods.forEachIndexed { index, food ->
                FoodBindRow(
                    food = food,
                    languageTag = languageTag,
                    checked = selectedFoodIds.contains(food.id),
                    otherCount = foodOtherCount[food.id] ?: 0,
                    showDivider = index != category.foods.lastIndex,
                    onToggle = { onToggleFood(food.id) },
                )
            }
        }
    }
}

/** 菜品行：名称 + 「已绑其他 N 台」提示 + 售价 + 勾选。 */
@Composable
private fun FoodBindRow(
    food: Food,
    languageTag: String,
    checked: Boolean,
    otherCount: Int,
    showDivider: Boolean,
    onToggle: () -> Unit,
) {
    // The divider is placed outside the clickable row, so it does not take part in the row's click
    // area.
    Column {
        // Both the whole row and the RoundCheck inside it call onToggle, so tapping anywhere on
        // the row toggles the dish the same way.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only this inner row takes weight(1f). The name and the chip shrink first, and a long
            // name is cut to one line with an ellipsis, so the price and check stay in view.
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                Text(food.displayName(languageTag), color = OkColor.black, fontSize = 14.5.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                // otherCount comes from foodOtherCount, and a missing id counts as 0. The chip is
                // only shown when the dish is also bound to at least one other printer.
                if (otherCount > 0) {
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("已绑其他 $otherCount 台", modifier = Modifier.clip(RoundedCornerShape(5.dp)).background(Color(0xFFFFF3E8))
                        .padding(horizontal = 6.dp, vertical = 1.dp), color = OkColor.carrot, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // The price text comes from formattedPrice and is shown as it stands, in light grey.
            Text(food.formattedPrice(), color = Color(0xFFB6BFCA), fontSize = 12.sp, fontFamily = dinFamily)
            Spacer(modifier = Modifier.width(10.dp))
            Box(modifier = Modifier.width(36.dp), contentAlignment = Alignment.CenterEnd) {
                RoundCheck(checked = checked, onClick = onToggle)
            }
        }
        if (showDivider) {
            // The start padding is applied before height and background, so the divider line
            // begins 16dp in from the left edge.
            Box(modifier = Modifier.fillMaxWidth().padding(start = 16.dp).height(1.dp).background(Color(0xFFF6F7F9)))
        }
    }
}
