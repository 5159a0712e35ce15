/*
 * Renders the screen for creating or editing a combination, reading state from the view model's
 * flow and sending every user action to it as an intent. Remembered local state holds the picker
 * visibility flags, the URI of a newly picked image and the draft image bytes, name and
 * description, and the top bar's save action passes these into the Save intent. The header and the
 * combo item list sit in a lazy column. The category sheet and the food picker are drawn over it
 * inside a Box and close themselves after sending their intent.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.EditCombinationContract
import cn.com.garmerio.psr_boss_assistant.vm.EditCombinationViewModel

@Composable
fun EditCombinationScreen(navController: NavController, model: EditCombinationViewModel) {
    // Reading the value from collectAsState makes the screen recompose each time the flow emits a
    // new state.
    val state = model.composeStateFlow.collectAsState().value
    var foodPickerVisible by remember { mutableStateOf(false) }
    var categoryPickerVisible by remember { mutableStateOf(false) }
    // Set only when a new image has been picked
    var imageUri by remember { mutableStateOf<String?>(null) }
    // These remember calls have no keys, so they take their values from the state of the first
    // composition only and are not refreshed by later emissions.
    var imageBytes by remember { mutableStateOf(state.imageBytes) }
    var name by remember { mutableStateOf(state.name) }
    // A null description from the state becomes an empty string here.
    var description by remember { mutableStateOf(state.description ?: "") }
    // Keyed on the navController and the model, so the same lambda is kept across recompositions.
    // The pop runs only if the view model invokes the callback carried by the Back intent.
    val onBackWithSave = remember(navController, model) {
        {
            model.setIntent(EditCombinationContract.Intent.Back {
                navController.popBackStack()
            })
        }
    }

    // PickVisualMedia yields null when the user cancels, and in that case any previously picked
    // URI is kept.
    val categoryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            imageUri = uri.toString()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OkColor.grayLight5)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            EditDishTopBar(
                if (state.isCreateMode) {
                    stringResource(R.string.new_combination)
                } else {
                    stringResource(R.string.edit_combination)
                },
                onBackWithSave,
                {
                    // The first argument is true only when an image was picked during this
                    // screen's lifetime, because imageUri starts null and is set only by the
                    // picker or the header.
                    model.setIntent(
                        EditCombinationContract.Intent.Save(
                            imageUri != null,
                            name,
                            imageBytes,
                            description
                        )
                    )
                }
            )

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    EditCombinationHeader(
                        launcher = categoryLauncher,
                        state = state,
                        model = model,
                        imageUri = imageUri,
                        onImageUriChange = { imageUri = it },
                        onCategoryClick = { categoryPickerVisible = true }
                    )
                }
                item {
                    ComboItemsList(
                        state = state,
                        model = model,
                        onAddClick = { foodPickerVisible = true }
                    )
                }
            }
        }

        // Both dismissing and choosing a category clear the flag, so the sheet leaves composition
        // either way.
        if (categoryPickerVisible) {
            CategorySelectionSheet(
                state.categories,
                state.categoryId,
                state.languageTag,
                { categoryPickerVisible = false },
                { id ->
                    model.setIntent(EditCombinationContract.Intent.SelectCategory(id))
                    categoryPickerVisible = false
                }
            )
        }

        if (foodPickerVisible) {
            // The food ids already in the combination are passed as a set, so the picker receives
            // each existing id once.
            FoodPickerDialog(
                state.categories,
                state.allFoods,
                state.comboItems.map { it.item_food_id }.toSet(),
                state.languageTag,
                { foodPickerVisible = false },
                { foods ->
                    model.setIntent(EditCombinationContract.Intent.AddComboItems(foods))
                    foodPickerVisible = false
                }
            )
        }

        // Declared last in the Box, so it is drawn above the column while the view model reports
        // loading.
        if (state.isLoading) {
            FullScreenLoading()
        }
    }
}
