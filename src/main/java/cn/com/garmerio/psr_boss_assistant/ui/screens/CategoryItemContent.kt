/*
 * Draws one row of the category list as a full-width 48 dp tab. Its background, text colour and
 * font weight depend on whether its index matches the shared selected index. The instance holds
 * the category list, the two shared states and the language tag, and it is invoked once per
 * position inside a lazy list scope. Tapping a row runs a CategoryTabClick, which clears the
 * search and selects that row, so each row recomposes against the new index.
 * CategorySheetItemContent below draws one row of the category selection sheet.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

class CategoryItemContent(
    private val items: List<FoodCategory>,
    private val selectedCategoryIndex: MutableState<Int>,
    private val searchQuery: MutableState<String>,
    private val languageTag: String,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope, i: Int
    ) {
        // items.get(i) throws if i is outside the list, so i must be a position in the same list
        // the lazy layout was given.
        val category = items.get(i)
        val isSelected = i == selectedCategoryIndex.value
        // Keyed on i only, so the same handler object is reused across recompositions of this row;
        // the two state objects are captured once.
        val onClick = remember(i) {
            CategoryTabClick(
                index = i,
                searchQuery = searchQuery,
                selectedCategoryIndex = selectedCategoryIndex,
            )
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(0.dp, 12.dp, 12.dp, 0.dp))
                .background(
                    if (isSelected) OkColor.grayLight5
                    else Color.Transparent
                )
                .clickable(
                    onClick = onClick
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = category.displayName(
                    languageTag,
                ),
                color = if (isSelected) OkColor.carrot else OkColor.black,
                fontSize = 15.sp,
                fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
            )
        }
    }
}

/**
 * Holds the list and the selection so each row needs only its index; languageTag chooses the
 * displayed name.
 */
internal class CategorySheetItemContent(
    private val items: List<FoodCategory>,
    private val selectedCategoryId: Long,
    private val onSelect: (Long) -> Unit,
    private val languageTag: String,
) {
    // One row of the category list; the selected category is highlighted and marked.
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val category = items[index]
        // Matching is by id: if selectedCategoryId is 3, only rows whose id is 3 are highlighted,
        // and no row is highlighted if no id matches.
        val selected = category.id == selectedCategoryId
        // Keyed on onSelect and category, so recomposition reuses one click object until either of
        // them changes.
        val onClick = remember(onSelect, category) { CategorySelectionClick(onSelect, category) }
        // Modifier order matters here: clip comes before background so the highlight gets rounded
        // corners, and clickable comes before padding so the whole 52dp row is the tap target.
        Row(
          modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) OkColor.grayLight5 else Color.Transparent)
            .clickable(onClick = onClick).padding(horizontal = 16.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // Weight 1f lets the name take the leftover width, which pushes the marker to the end of
          // the row.
          Text(
            text = category.displayName(languageTag),
            modifier = Modifier.weight(1f),
            color = if (selected) OkColor.carrot else OkColor.black,
            fontSize = 16.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
          )
          if (selected) {
            Text(text = stringResource(R.string.selected), color = OkColor.carrot, fontSize = 13.sp)
          }
        }
    }
}
