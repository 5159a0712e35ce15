/*
 * Edits a combination by getting a view model from a factory built with the image cache and
 * language tag, collecting its UI state and food list, and loading the combination when the id is
 * positive. While no item is loaded, it shows a centered spinner for positive ids and draws
 * nothing otherwise. FoodPickerDialog keeps its own query, category index and selection state, and
 * filters the foods it shows.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory

@Composable
fun EditCombinationScreen(
    combinationId: Long,
    onBack: () -> Unit,
    imageCache: ImageCache,
    languageTag: String = "zh-Hans"
) {
    val viewModel: EditCombinationViewModel = viewModel(factory = AppViewModelFactories.editCombination(imageCache, languageTag))
    val uiState by viewModel.uiState.collectAsState()
    val allFoods by viewModel.allFoods.collectAsState()

    // Keyed on combinationId, so the load runs again only when the id changes.
    LaunchedEffect(combinationId) {
        if (combinationId > 0) viewModel.loadCombination(combinationId)
    }

    val currentItem = uiState.item
    if (currentItem == null) {
        // For example, id 0 with no item draws nothing and returns, while id 5 shows the spinner
        // until uiState.item is set.
        if (combinationId > 0) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        return
    }

}

@Composable
private fun FoodPickerDialog(
    categories: List<FoodCategory>,
    allFoods: List<Food>,
    selectedFoodIds: Set<Long>,
    languageTag: String,
    onDismiss: () -> Unit,
    onConfirm: (List<Food>) -> Unit
) {
    val query = remember { mutableStateOf("") }
    val categoryIndex = remember { mutableStateOf(0) }
    // Keyed by food id, so picking the same food twice keeps one entry.
    val selectedFoods = remember { mutableStateOf<Map<Long, Food>>(emptyMap()) }
    
    // A non-blank query searches all foods by name; otherwise the current category's foods of type 1 are shown.
    val filtered = run {
        val q = query.value
        if (q.isNotBlank()) {
            allFoods.filter { 
                // A query of only spaces counts as blank, so the category list is shown instead.
                it.name_zh.contains(q, ignoreCase = true) ||
                it.name_ug.contains(q, ignoreCase = true)
            }
        } else {
            // getOrNull turns an out-of-range index into an empty list instead of throwing.
            val cat = categories.getOrNull(categoryIndex.value)
            cat?.foods?.filter { it.food_type == 1 } ?: emptyList()
        }
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
    }
}
