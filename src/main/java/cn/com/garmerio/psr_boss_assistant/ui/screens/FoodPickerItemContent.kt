/*
 * Draws one row of a lazy food picker and lets the user toggle that food in and out of a pending
 * selection map. Foods whose ids are in the committed set are shown greyed out and cannot be
 * clicked. Each instance holds the shared list, the committed ids, the pending selection state and
 * a language tag, and each call to it draws the row at one index. A toggle writes a new map into
 * pendingSelection, so any row that reads it is recomposed.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.data.formattedPrice
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily

import coil3.compose.AsyncImage

/** One selectable row of the food picker list; foods already in the combination are disabled. */
internal class FoodPickerItemContent(
    private val items: List<Food>,
    private val selectedFoodIds: Set<Long>,
    private val pendingSelection: MutableState<Map<Long, Food>>,
    private val languageTag: String
) {
    /**
     * Declared as invoke so an instance can be called like a composable function with the lazy
     * item scope and a row index.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val food = items[index]
        val alreadyIn = food.id in selectedFoodIds
        // A row counts as checked whenever its id is a key in the pending map, whatever quantity
        // is stored for it.
        val checked = food.id in pendingSelection.value
        // Keyed on checked and food so the lambda is rebuilt when the row flips state or a
        // different food lands at this index. A cached lambda would keep acting on the old checked
        // value.
        val onToggle = remember(checked, food) { TogglePendingFoodClick(checked, food, pendingSelection) }
        // clip comes before background so the checked tint gets rounded corners. clickable comes
        // before padding so the padded area also takes taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (checked) OkColor.carrot.copy(alpha = 0.06f) else Color.Transparent)
                .clickable(enabled = !alreadyIn, onClick = onToggle)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AsyncImage(
                model = food.image,
                contentDescription = food.displayName(languageTag),
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(8.dp)),
            )

            // weight(1f) gives the text column the width left over, which pushes the trailing
            // marker to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = food.displayName(languageTag),
                    color = if (alreadyIn) OkColor.grayNatural else OkColor.black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = food.formattedPrice(),
                    modifier = Modifier.padding(top = 2.dp),
                    color = if (alreadyIn) OkColor.grayLight2 else OkColor.carrot,
                    fontSize = 13.sp,
                    fontFamily = dinFamily
                )
            }

            // Foods that are already in show a label in place of the checkbox.
            if (alreadyIn) {
                Text(
                    text = stringResource(R.string.added),
                    color = OkColor.grayNatural,
                    fontSize = 12.sp,
                )
            } else {
                // The corner radius is half the 22dp size, which makes a circle. It is filled and
                // outlined in carrot when checked, and only outlined in light grey otherwise.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(RoundedCornerShape(11.dp))
                        .background(if (checked) OkColor.carrot else Color.Transparent)
                        .border(
                            width = 1.5.dp,
                            color = if (checked) OkColor.carrot else OkColor.grayLight3,
                            shape = RoundedCornerShape(11.dp)
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    if (checked) {
                        // The check mark has a null contentDescription because the name text in
                        // the same row already describes the item.
                        Icon(
                            painter = painterResource(R.drawable.ic_check),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = OkColor.white
                        )
                    }
                }
            }
        }
    }

}
