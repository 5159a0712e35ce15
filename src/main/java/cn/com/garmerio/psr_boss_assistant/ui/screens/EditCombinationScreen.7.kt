/*
 * Builds the body of a food picker dialog where the user marks foods to add to a combination. Its
 * state is three remembered values: the highlighted category index, the search text, and a map of
 * picked foods keyed by id. Tapping a food row toggles its entry in that map, while foods whose
 * ids are in selectedFoodIds are shown greyed and cannot be tapped. The confirm button hands the
 * picked foods to onConfirm and the cancel button calls onDismiss, so the caller decides when the
 * dialog opens and closes.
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

// Content of the food picker dialog: title with selection badge, search field,
// category and food lists, and the cancel / confirm buttons.
@Composable
private fun FoodPickerDialogContent(
    categories: List<FoodCategory>,
    foods: List<Food>,
    selectedFoodIds: Set<Long>,
    uncategorizedLabel: String,
    onDismiss: () -> Unit,
    onConfirm: (List<Food>) -> Unit
) {
    // Index into categories that gets the highlight. It starts at 0, so the first category is
    // marked as soon as the list appears; an empty categories list simply has nothing to
    // highlight.
    var selectedCategoryIndex by remember { mutableStateOf(0) }
    // Search text and category choice reset each other: typing sets the index back to 0, and
    // tapping a category empties this text.
    var searchQuery by remember { mutableStateOf("") }
    // Keyed by food id, so a food can be picked at most once. It is always replaced with a new map
    // rather than changed in place, because only assigning to this state makes Compose redraw. All
    // three values are held by remember, so they survive recomposition but start fresh when this
    // content leaves composition and comes back.
    var selectedFoods by remember { mutableStateOf<Map<Long, Food>>(emptyMap()) }

    // Takes 88% of the available height. The lists row below has weight(1f), so it takes whatever
    // height is left after the title, search field, spacer, divider and buttons.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.88f)
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(OkColor.white)
    ) {
        // Title
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.select_food_for_combo),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                color = OkColor.black,
                modifier = Modifier.weight(1f)
            )
            // Selected count badge; tapping it clears the selection
            if (selectedFoods.isNotEmpty()) {
                // clip comes before background and clickable, so both the fill and the touch
                // ripple follow the rounded shape.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(OkColor.carrot.copy(alpha = 0.1f))
                        .clickable { selectedFoods = emptyMap() }
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    // Shows how many foods are picked; for example, three picked gives "× 3". The
                    // badge disappears once the map is empty.
                    Text(
                        text = "× ${selectedFoods.size}",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color = OkColor.carrot
                    )
                }
            }
        }

        // Search bar
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it; selectedCategoryIndex = 0 },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(56.dp),
            placeholder = { Text(stringResource(R.string.search_food)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = OkColor.carrot,
                unfocusedBorderColor = OkColor.grayLight3
            )
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Two-column layout
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // Left column: categories
            LazyColumn(
                modifier = Modifier
                    .width(96.dp)
                    .fillMaxHeight(),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows are matched to the highlight by position, so the highlight follows the
                // index rather than a particular category; if categories is reordered, the same
                // slot stays marked.
                itemsIndexed(categories) { idx, cat ->
                    val isSelected = selectedCategoryIndex == idx
                    // The same asymmetric shape (small top-start and bottom-end corners, rounder
                    // top-end and bottom-start) is used for both clip and border, so the outline
                    // matches the filled area.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = 6.dp)
                            .height(44.dp)
                            .clip(RoundedCornerShape(2.dp, 12.dp, 2.dp, 12.dp))
                            .background(if (isSelected) OkColor.grayLight5 else Color.Transparent)
                            .border(1.2.dp, if (isSelected) OkColor.carrot else OkColor.grayLight3, RoundedCornerShape(2.dp, 12.dp, 2.dp, 12.dp))
                            .clickable { selectedCategoryIndex = idx; searchQuery = "" },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Row(modifier = Modifier.fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
                            // A 12dp strip at the start of the row marks the selected category.
                            // Unselected rows keep the strip transparent, so the text does not
                            // shift sideways when the selection changes.
                            Spacer(modifier = Modifier.width(12.dp).fillMaxHeight().background(if (isSelected) OkColor.carrot else Color.Transparent))
                            // Blank or whitespace-only names fall back to uncategorizedLabel, and
                            // maxLines = 1 keeps long names inside the 44dp row.
                            Text(text = cat.name.ifBlank { uncategorizedLabel }, modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                                fontSize = 13.sp, fontWeight = FontWeight.Medium,
                                color = if (isSelected) OkColor.black else OkColor.grayNatural, maxLines = 1)
                        }
                    }
                }
            }
            // Right column: foods
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(start = 0.dp, top = 0.dp, end = 12.dp, bottom = 0.dp),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Food ids are the lazy list keys, so they must be unique within foods, because
                // Compose lazy lists reject duplicate keys. The keys also keep each row's state
                // tied to its food when the list changes.
                items(foods, key = { it.id }) { food ->
                    val isAlreadyInCombo = food.id in selectedFoodIds
                    // A food in selectedFoodIds cannot be tapped, so taps here never make both
                    // flags true at once. The styling checks still have an order: already-in-combo
                    // wins for background, icon and tint, while current selection wins for the
                    // border.
                    val isCurrentlySelected = selectedFoods.containsKey(food.id)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (isAlreadyInCombo) OkColor.grayLight5 else if (isCurrentlySelected) OkColor.carrot.copy(alpha = 0.08f) else Color.Transparent)
                            .border(1.dp, if (isCurrentlySelected) OkColor.carrot else if (isAlreadyInCombo) OkColor.grayLight3 else OkColor.grayLight5, RoundedCornerShape(10.dp))
                            .clickable(enabled = !isAlreadyInCombo) {
                                if (isCurrentlySelected) {
                                    // Both removing an id and adding a pair produce a new map that
                                    // keeps the other entries in insertion order. For example,
                                    // picking A, B and C and then untapping B leaves A then C.
                                    selectedFoods = selectedFoods - food.id
                                } else {
                                    selectedFoods = selectedFoods + (food.id to food)
                                }
                            }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Checkbox icon
                        Icon(
                            imageVector = when {
                                // Both checked states use the Check icon; they differ only in tint
                                // and row colours.
                                isAlreadyInCombo -> Icons.Default.Check
                                isCurrentlySelected -> Icons.Default.Check
                                else -> Icons.Default.Add
                            },
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = when {
                                isAlreadyInCombo -> OkColor.grayLight3
                                isCurrentlySelected -> OkColor.carrot
                                else -> OkColor.grayLight3
                            }
                        )
                        // weight(1f) lets the name column take the width left over after the icon
                        // and the optional already-in-combo note.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = food.name,
                                fontSize = 14.sp,
                                fontWeight = if (isAlreadyInCombo) FontWeight.Normal else FontWeight.Medium,
                                color = if (isAlreadyInCombo) OkColor.grayLight3 else OkColor.black,
                                maxLines = 1
                            )
                            // Shows the food's own categoryName, with the same blank fallback as
                            // the category list.
                            Text(
                                text = food.categoryName.ifBlank { uncategorizedLabel },
                                fontSize = 10.sp,
                                color = OkColor.grayLight3
                            )
                        }
                        // Already in combo text
                        if (isAlreadyInCombo) {
                            Text(
                                text = stringResource(R.string.already_in_combo),
                                fontSize = 9.sp,
                                color = OkColor.grayLight3
                            )
                        }
                    }
                }
            }
        }

        // Bottom divider
        HorizontalDivider(color = OkColor.grayLight5)

        // Bottom buttons
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                ,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Cancel only calls onDismiss. The picked foods are not passed anywhere, so they are
            // lost along with this content's state.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(OkColor.grayLight5)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center
            ) {
                Text(stringResource(R.string.cancel), fontSize = 15.sp, color = OkColor.grayNatural, fontWeight = FontWeight.Medium)
            }
            // Disabled and grey while nothing is picked, so onConfirm never receives an empty
            // list.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (selectedFoods.isNotEmpty()) OkColor.carrot else OkColor.grayLight3)
                    .clickable(enabled = selectedFoods.isNotEmpty()) {
                        // Passes the picked foods in the order they were picked. This content does
                        // not close itself, so any dismissal after confirming is up to onConfirm.
                        onConfirm(selectedFoods.values.toList())
                    },
                contentAlignment = Alignment.Center
            ) {
                // The picked count is passed as the format argument of the add_selected_foods
                // string, so the button label always matches the map size.
                Text(
                    stringResource(R.string.add_selected_foods, selectedFoods.size),
                    fontSize = 15.sp, color = OkColor.white, fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
