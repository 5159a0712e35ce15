/*
 * Renders one row of the category sidebar as a full-width 48dp box. The box's background, text
 * colour and font weight depend on whether the row's index equals activeCategoryIndex. The row
 * fetches its category from the held list by index and shows its name in the given language
 * through displayName. A tap sends the index back through onCategorySelected.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

class CategorySidebarItemContent(
    private val items: List<FoodCategory>,
    private val activeCategoryIndex: Int,
    private val onCategorySelected: (Int) -> Unit,
    private val languageTag: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // When activeCategoryIndex is 2, only row 2 gets the white background with carrot text,
        // and every other row stays transparent with black text.
        val selected = index == activeCategoryIndex
        // The clip is applied before the background, so the white highlight takes the rounded
        // top-end and bottom-end corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(topEnd = 12.dp, bottomEnd = 12.dp))
                .background(if (selected) OkColor.white else Color.Transparent)
                .clickable { onCategorySelected(index) },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = category.displayName(languageTag),
                color = if (selected) OkColor.carrot else OkColor.black,
                fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
            )
        }
    }
}
