/*
 * Renders the combo's item card: a header with an add button, then either one row per item with a
 * price summary or an empty-state hint. The composable holds no state of its own. Every change
 * goes back to the caller through callbacks, and the caller is expected to recompose it with an
 * updated items list and oldPrice. Per-row callbacks are bound to each item's id here, so rows
 * never need to know their own identity.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.ComboItemDetail
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily

// Draws the combo item list, its add button, the divider lines and the original price summary.
@Composable
private fun ComboItemsSection(
    items: List<ComboItemDetail>,
    oldPrice: String,
    languageTag: String,
    onAddClick: () -> Unit,
    onQuantityChange: (Long, String) -> Unit,
    onRemove: (Long) -> Unit
) {
    // clip comes before background so the white fill follows the 24dp rounded corners; the padding
    // applies inside that fill.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(OkColor.white)
            .padding(16.dp)
    ) {
        // Header row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.combo_items),
                color = OkColor.black,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            // Add food button
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(OkColor.carrot.copy(alpha = 0.1f))
                    .clickable(onClick = onAddClick)
                    .padding(horizontal = 14.dp, vertical = 6.dp)
            ) {
                // The clickable sits on the Box after clip and before padding, so the tap target
                // includes the padding and the ripple stays inside the rounded pill.
                Text(
                    text = stringResource(R.string.add_food_to_combo),
                    color = OkColor.carrot,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // The list and the original price summary appear only together; with an empty list the
        // price is hidden and only the hint shows.
        if (items.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))

            items.forEachIndexed { index, detail ->
                if (index > 0) {
                    // Dividers are drawn only before rows after the first, so 3 items get 2
                    // dividers between them.
                    HorizontalDivider(thickness = 1.dp, color = OkColor.grayLight5)
                }
                // Each row's callbacks are wrapped with detail.item.id, so the caller learns which
                // item changed; the new quantity is forwarded as the raw String, without parsing
                // here.
                ComboItemRow(
                    detail = detail,
                    languageTag = languageTag,
                    onQuantityChange = { onQuantityChange(detail.item.id, it) },
                    onRemove = { onRemove(detail.item.id) }
                )
            }

            // Divider
            Spacer(modifier = Modifier.height(8.dp))
            // This closing divider separates the last row from the price summary, so 3 items show
            // 3 dividers in total.
            HorizontalDivider(thickness = 1.dp, color = OkColor.grayLight5)
            Spacer(modifier = Modifier.height(8.dp))

            // Original price
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.combo_original_price),
                    color = OkColor.grayNatural,
                    fontSize = 14.sp
                )
                // oldPrice is inserted after ¥ as given, so "25.00" shows as "¥25.00"; any
                // formatting must be done by the caller.
                Text(
                    text = "¥$oldPrice",
                    color = OkColor.grayNatural,
                    fontSize = 14.sp,
                    fontFamily = dinFamily
                )
            }
        } else {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.combo_empty_hint),
                modifier = Modifier.fillMaxWidth(),
                color = OkColor.grayNatural,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
            // This small bottom spacer keeps the empty-state hint from sitting directly on the
            // card's inner padding edge.
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}
