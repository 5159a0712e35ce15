/*
 * Renders the parts of a combination editor: a row for each item already in the combination, and a
 * dialog for picking more items to add. Both take a language tag and show Uyghur names when it is
 * "ug", Chinese otherwise. Neither composable keeps state of its own, and every edit goes upward
 * through callbacks. The caller owns the combo details and the selection map. The picker reads
 * that map only through containsKey and size, so the caller's onToggle must add or remove the
 * item's id for the checkboxes and count to change.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.ComboItemDetail
import cn.com.garmerio.psr_boss_assistant.data.FoodItem
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

/**
 * Draws one combination line: the name on its own line, then the quantity field, unit price and a
 * delete button. The quantity text goes to onQuantityChange exactly as typed, unparsed, so the
 * caller decides how to handle empty or non-numeric input.
 */
@Composable
private fun ComboItemRow(
    detail: ComboItemDetail,
    languageTag: String,
    onQuantityChange: (String) -> Unit,
    onRemove: () -> Unit
) {
    // 餐品名称跟随应用语言（乌文 / 中文）显示
    val displayName = if (languageTag == "ug") {
        // Falls back to the other language when the preferred name is blank, e.g. a ug name of ""
        // with a zh name of "拌面" shows "拌面"; if both are blank the line is empty.
        detail.item_name_ug.ifBlank { detail.item_name_zh }
    } else {
        detail.item_name_zh.ifBlank { detail.item_name_ug }
    }
    // 纵向布局：名称独占一行（可换行），按钮与数量 / 单价排在下一行
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = displayName,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = OkColor.black,
            modifier = Modifier.fillMaxWidth()
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("数量", fontSize = 12.sp, color = OkColor.grayNatural)
            // The field is controlled: it shows detail.quantity, so a typed change appears only
            // after the caller writes it back into the detail passed here.
            OutlinedTextField(
                value = detail.quantity,
                onValueChange = onQuantityChange,
                modifier = Modifier.width(72.dp),
                textStyle = androidx.compose.ui.text.TextStyle(
                    fontSize = 14.sp,
                    fontFamily = cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily,
                    textAlign = TextAlign.Center
                ),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = OkColor.carrot,
                    unfocusedBorderColor = OkColor.grayLight3
                )
            )
            Text(
                text = "单价 ¥${detail.item_price}",
                fontSize = 13.sp,
                color = OkColor.grayNatural,
                fontFamily = cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily
            )
            // This weighted spacer takes the leftover width, so the delete button sits at the
            // right edge.
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp))
                    .background(OkColor.redLight.copy(alpha = 0.1f))
                    .clickable { onRemove() },
                contentAlignment = Alignment.Center
            ) {
                Icon(painterResource(R.drawable.ic_trash), stringResource(R.string.delete), modifier = Modifier.size(16.dp), tint = OkColor.redLight)
            }
        }
    }
}

/**
 * Shows a modal picker over the candidate items, grouped by menu. Taps go out through onToggle and
 * the add button calls onConfirm. Cancel or a tap outside calls onDismiss, and nothing here clears
 * the selection.
 */
@Composable
private fun PickItemsDialog(
    candidates: List<FoodItem>,
    selected: MutableMap<String, String>,
    languageTag: String,
    onToggle: (FoodItem) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(18.dp),
            color = OkColor.surface,
            shadowElevation = 12.dp
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                Text(
                    text = "选择单品加入组合",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = OkColor.black
                )
                Spacer(Modifier.height(8.dp))
                if (candidates.isEmpty()) {
                    Text("所有单品均已在组合中", fontSize = 13.sp, color = OkColor.grayNatural)
                } else {
                    // 将候选单品按菜单分组，便于选取
                    val grouped = candidates.groupBy { if (languageTag == "ug") it.menu_name_ug else it.menu_name_zh }
                    // 弹窗内单品列表占弹窗剩余高度 2/3，超出部分滚动
                    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                        // With e.g. 600.dp available below the title, the list is fixed at 400.dp,
                        // which leaves room for the count and buttons. A short list still takes
                        // that full height.
                        val pickListHeight = maxHeight * 2f / 3f
                        LazyColumn(modifier = Modifier.fillMaxWidth().height(pickListHeight)) {
                            // groupBy keeps the first-seen order of menus and of items within each
                            // menu, so headers follow candidate order. Items whose menu name is
                            // blank in the current language all fall into one group, shown as
                            // "(未命名)".
                            grouped.forEach { (menuName, items) ->
                                item(key = "menu_$menuName") {
                                    Text(
                                        text = menuName.ifBlank { "(未命名)" },
                                        fontSize = 12.sp,
                                        color = OkColor.carrot,
                                        modifier = Modifier.padding(vertical = 6.dp)
                                    )
                                }
                                // Item keys come from item_id, so ids must be unique across all
                                // candidates; a repeated id would give LazyColumn duplicate keys.
                                items(items, key = { it.item_id }) { item ->
                                    val checked = selected.containsKey(item.item_id)
                                    val itemDisplayName = if (languageTag == "ug") item.item_name_ug else item.item_name_zh
                                    Row(
                                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                                            .clickable { onToggle(item) }
                                            .padding(vertical = 6.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // A null onCheckedChange makes the checkbox display-only,
                                        // so a tap anywhere on the row, box included, goes through
                                        // the row's clickable and onToggle.
                                        androidx.compose.material3.Checkbox(checked = checked, onCheckedChange = null)
                                        Text(itemDisplayName, fontSize = 14.sp, color = OkColor.black, modifier = Modifier.weight(1f))
                                        // 价格显示
                                        Text(CurrencyFormat.format(item.item_price), fontSize = 12.sp, color = OkColor.grayNatural, fontFamily = cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily)
                                    }
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The count is the size of the whole selection map, so it includes any ids in
                    // it that are not among the current candidates.
                    Text("已选 ${selected.size} 项", fontSize = 12.sp, color = OkColor.grayNatural)
                    Spacer(Modifier.weight(1f))
                    TextButton(onClick = onDismiss) { Text("取消", color = OkColor.grayNatural) }
                    Spacer(Modifier.width(8.dp))
                    // The add button stays disabled until at least one id is in the map, so it
                    // never calls onConfirm with an empty selection.
                    Button(
                        onClick = onConfirm,
                        enabled = selected.isNotEmpty(),
                        colors = ButtonDefaults.buttonColors(containerColor = OkColor.carrot)
                    ) { Text("添加") }
                }
            }
        }
    }
}
