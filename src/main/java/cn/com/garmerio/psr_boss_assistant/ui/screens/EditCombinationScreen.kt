/*
 * Hosts the screen for creating or editing a combination. It chooses which data to load from the
 * id, reads a picked image into memory, and passes the view model state, image data and dialog
 * flags to EditCombinationContent. View model side effects either log an error or navigate back
 * after a save. The image values and dialog flags live only in this composable's remembered state
 * and change only through the picker or the content's callbacks.
  *
 * The rest of the file draws the form: EditCombinationContent lays out the top bar, the header
 * with picture, names, price, category and status, and the combo item card; the food picker
 * dialog lists foods by category or by search and hands the picked ones to AddComboItems.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.ComboItemDetail
import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily
import cn.com.garmerio.psr_boss_assistant.vm.EditCombinationContract
import cn.com.garmerio.psr_boss_assistant.vm.EditCombinationViewModel
import coil3.compose.AsyncImage
import com.blankj.utilcode.util.LogUtils
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

@Composable
fun EditCombinationScreen(
    comboId: Long,
    onBack: () -> Unit = { MainNav.back() },
    viewModel: EditCombinationViewModel = koinViewModel()
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val state = viewModel.collectAsState(lifecycle.currentStateAsState().value).value
    val ctx = LocalContext.current

    // Both dialog flags are owned here, and the content switches them through the two visibility
    // callbacks.
    var loadingDialogVisible by remember { mutableStateOf(false) }
    var errorDialogVisible by remember { mutableStateOf(false) }

    var sourceUri by remember { mutableStateOf<String?>(null) }
    var imageBytes by remember { mutableStateOf<ByteArray?>(null) }
    var imageFileName by remember { mutableStateOf<String?>(null) }
    var imageMimeType by remember { mutableStateOf<String?>(null) }

    // GetContent delivers a null uri when the picker is dismissed, and then nothing changes.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // This is assigned before reading, so it updates even when reading the bytes later fails.
        sourceUri = uri.toString()
        runCatching {
            // The type falls back to image/jpeg when unknown. Any other type, such as image/gif,
            // gets the jpg extension while keeping its own mime type.
            val mime = ctx.contentResolver.getType(uri) ?: "image/jpeg"
            val ext = when (mime) {
                "image/png" -> "png"
                "image/webp" -> "webp"
                else -> "jpg"
            }
            // A null stream leaves the current image untouched without reporting an error
            val bytes = ctx.contentResolver.openInputStream(uri)?.use { input ->
                input.readBytes()
            }
            // The bytes, file name and mime type are replaced together, so they always describe
            // the same pick.
            if (bytes != null) {
                imageBytes = bytes
                // The name is built from the current milliseconds, for example combo_<millis>.png.
                imageFileName = "combo_${System.currentTimeMillis()}.$ext"
                imageMimeType = mime
            }
        }.onFailure { t ->
            LogUtils.e("EditCombinationScreen", t)
        }
    }

    // This is keyed on comboId, so it runs again if the id changes. A positive id loads that
    // combination, while zero or a negative id loads the create data.
    LaunchedEffect(comboId) {
        if (comboId > 0L) {
            viewModel.setIntent(EditCombinationContract.Intent.LoadCombo(comboId))
        } else {
            viewModel.setIntent(EditCombinationContract.Intent.LoadCreateData)
        }
    }

    // Side effects may be posted from a worker thread; the toast and navigation need the main one.
    viewModel.collectSideEffect { sideEffect -> withContext(Dispatchers.Main.immediate) {
        when (sideEffect) {
            is EditCombinationContract.SideEffect.ShowError -> {
                // Errors are logged and shown as a toast with their message.
                LogUtils.e("EditCombinationScreen", sideEffect.error)
                Toasty.error(ctx, sideEffect.error.message.orEmpty()).show()
            }

            EditCombinationContract.SideEffect.SaveSuccess -> {
                // The default onBack pops through MainNav.back().
                onBack()
            }
        }
    } }

    // The content is always laid out left to right, whatever the locale direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        EditCombinationContent(
            state = state,
            viewModel = viewModel,
            onBack = onBack,
            onPickImage = {
                imagePicker.launch("image/*")
            },
            sourceUri = sourceUri,
            imageFileName = imageFileName,
            imageBytes = imageBytes,
            imageMimeType = imageMimeType,
            errorDialogVisible = errorDialogVisible,
            onErrorDialogVisibleChange = { errorDialogVisible = it },
            loadingDialogVisible = loadingDialogVisible,
            onLoadingDialogVisibleChange = { loadingDialogVisible = it }
        )
    }

}

/**
 * Lays out the form: the top bar, then the header and the combo item list in a lazy column, with
 * the category sheet, the food picker and the loading spinner drawn over it inside a Box. The
 * picker visibility flags are remembered here; the picked image and dialog flags come from the
 * host.
 */
@Composable
private fun EditCombinationContent(
    state: EditCombinationContract.State,
    viewModel: EditCombinationViewModel,
    onBack: () -> Unit,
    onPickImage: () -> Unit,
    sourceUri: String?,
    imageFileName: String?,
    imageBytes: ByteArray?,
    imageMimeType: String?,
    errorDialogVisible: Boolean,
    onErrorDialogVisibleChange: (Boolean) -> Unit,
    loadingDialogVisible: Boolean,
    onLoadingDialogVisibleChange: (Boolean) -> Unit
) {
    val foodPickerVisible = remember { mutableStateOf(false) }
    val categoryPickerVisible = remember { mutableStateOf(false) }
    // Set only when a new image has been picked
    val imageState = remember(sourceUri) { mutableStateOf(sourceUri) }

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
                onBack,
                {
                    // The first argument is true only when an image was picked during this
                    // screen's lifetime, because sourceUri starts null and is set only by the
                    // picker.
                    viewModel.setIntent(
                        EditCombinationContract.Intent.Save(
                            sourceUri != null,
                            imageFileName,
                            imageBytes,
                            imageMimeType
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
                    ImageAndFieldsItem(
                        onPickImage = onPickImage,
                        state = state,
                        model = viewModel,
                        imageState = imageState,
                        categoryExpandedState = categoryPickerVisible
                    )
                }
                item {
                    EditCombinationItemContent(
                        state = state,
                        model = viewModel,
                        visibleState = foodPickerVisible,
                        scope = this
                    )
                }
            }
        }

        // Both dismissing and choosing a category clear the flag, so the sheet leaves composition
        // either way.
        if (categoryPickerVisible.value) {
            CategorySelectionSheet(
                state.categories,
                state.categoryId,
                state.languageTag,
                { categoryPickerVisible.value = false },
                { id ->
                    viewModel.setIntent(EditCombinationContract.Intent.SelectCategory(id))
                    categoryPickerVisible.value = false
                }
            )
        }

        if (foodPickerVisible.value) {
            // The food ids already in the combination are passed as a set, so the picker receives
            // each existing id once.
            FoodPickerDialog(
                state.categories,
                state.allFoods,
                state.comboItems.map { it.item_food_id }.toSet(),
                state.languageTag,
                { foodPickerVisible.value = false },
                { foods ->
                    viewModel.setIntent(EditCombinationContract.Intent.AddComboItems(foods))
                    foodPickerVisible.value = false
                }
            )
        }

        // Declared last in the Box, so it is drawn above the column while the view model reports
        // loading.
        if (state.isLoading || loadingDialogVisible) {
            FullScreenLoading()
        }
    }
}

// The form card of the edit-combination screen: picture picker, name, price,
// category and status fields.
@Composable
private fun LazyItemScope.ImageAndFieldsItem(
    onPickImage: () -> Unit,
    state: EditCombinationContract.State,
    model: EditCombinationViewModel,
    imageState: MutableState<String?>,
    categoryExpandedState: MutableState<Boolean>
) {
    // A white card with rounded corners and 16dp padding, keeping a 16dp gap between the picture
    // box, the two name fields, the price and category row and the status selector.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(OkColor.white)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // A newly picked image takes precedence over the saved one
        DishImageBox(pickedImage(imageState) ?: state.image, null, onPickImage)
        // Each keystroke becomes an intent. The text shown is always state.nameZh, so it changes
        // only after the view model applies the intent.
        EditDishTextField(
            state.nameZh,
            stringResource(R.string.name_chinese),
            onValueChanged = { model.setIntent(EditCombinationContract.Intent.ChangeNameZh(it)) }
        )
        EditDishTextField(
            state.nameUg,
            stringResource(R.string.name_uyghur),
            onValueChanged = { model.setIntent(EditCombinationContract.Intent.ChangeNameUg(it)) }
        )
        // Both children carry weight 1f, so price and category split the width equally. Top
        // alignment keeps them level when one is taller.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            EditDishTextField(
                state.price,
                stringResource(R.string.combo_price),
                modifier = Modifier.weight(1f),
                keyboardType = KeyboardType.Decimal,
                onValueChanged = { model.setIntent(EditCombinationContract.Intent.ChangePrice(it)) }
            )
            // Tapping only sets categoryExpandedState to true. Choosing a category is left to
            // whatever observes that state.
            CategorySelector(
                state.categories,
                state.categoryId,
                state.languageTag,
                { setCategoryExpanded(categoryExpandedState, true) },
                Modifier.weight(1f)
            )
        }
        // The selector's flag is state.status == 1, so any status other than 1 shows the same as
        // 0. The callbacks send SetStatus(0) for disable and SetStatus(1) for enable.
        TwoOptionSelector(
            stringResource(R.string.disable),
            stringResource(R.string.enable),
            state.status == 1,
            { model.setIntent(EditCombinationContract.Intent.SetStatus(0)) },
            { model.setIntent(EditCombinationContract.Intent.SetStatus(1)) },
        )
    }
}

/** The newly picked image, or null when none was picked. */
private fun pickedImage(imageState: MutableState<String?>): String? = imageState.value

/** Opens or closes the category sheet. */
private fun setCategoryExpanded(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}

// Combo items list item of the edit combination screen, wiring quantity and removal
// actions to the view model.
@Composable
private fun EditCombinationItemContent(
    state: EditCombinationContract.State,
    model: EditCombinationViewModel,
    visibleState: MutableState<Boolean>,
    scope: LazyItemScope
) {
    // Only ever sets the flag to true; nothing here resets it, so whoever holds visibleState must
    // clear it.
    val onShow = { visibleState.value = true }
    // The quantity reaches the intent as the raw String, with no parsing or checking at this
    // level.
    val onQuantityChange: (Long, String) -> Unit = { itemId, quantity ->
        model.setIntent(EditCombinationContract.Intent.ChangeItemQuantity(itemId, quantity))
    }
    val onRemoveItem: (Long) -> Unit = { itemId ->
        model.setIntent(EditCombinationContract.Intent.RemoveComboItem(itemId))
    }

    ComboItemsSection(
        items = state.comboItems,
        oldPrice = state.oldPrice,
        languageTag = state.languageTag,
        onAddClick = onShow,
        onQuantityChange = onQuantityChange,
        onRemove = onRemoveItem
    )

}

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
                // Each row's callbacks are wrapped with detail.item_food_id, so the caller learns which
                // item changed; the new quantity is forwarded as the raw String, without parsing
                // here.
                ComboItemRow(
                    detail = detail,
                    languageTag = languageTag,
                    onQuantityChange = { onQuantityChange(detail.item_food_id, it) },
                    onRemove = { onRemove(detail.item_food_id) }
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
                    fontFamily = dinFamily,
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
                fontFamily = dinFamily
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
        FoodPickerDialogContent(
            categories = categories,
            foods = filtered,
            selectedFoodIds = selectedFoodIds,
            languageTag = languageTag,
            query = query,
            categoryIndex = categoryIndex,
            selectedFoodsState = selectedFoods,
            onDismiss = onDismiss,
            onConfirm = onConfirm
        )
    }
}

// Content of the food picker dialog: title with selection badge, search field,
// category and food lists, and the cancel / confirm buttons.
@Composable
private fun FoodPickerDialogContent(
    categories: List<FoodCategory>,
    foods: List<Food>,
    selectedFoodIds: Set<Long>,
    languageTag: String,
    query: MutableState<String>,
    categoryIndex: MutableState<Int>,
    selectedFoodsState: MutableState<Map<Long, Food>>,
    onDismiss: () -> Unit,
    onConfirm: (List<Food>) -> Unit
) {
    // Index into categories that gets the highlight. It starts at 0, so the first category is
    // marked as soon as the list appears; an empty categories list simply has nothing to
    // highlight.
    var selectedCategoryIndex by categoryIndex
    // Search text and category choice reset each other: typing sets the index back to 0, and
    // tapping a category empties this text.
    var searchQuery by query
    // Keyed by food id, so a food can be picked at most once. It is always replaced with a new map
    // rather than changed in place, because only assigning to this state makes Compose redraw. All
    // three values are remembered by FoodPickerDialog, so they start fresh each time it opens.
    var selectedFoods by selectedFoodsState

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
            placeholder = {
    Text(text = stringResource(R.string.search_food_hint), color = OkColor.grayLight2,
        fontSize = 13.sp)
            },
            // A null contentDescription marks the icon as decorative, so accessibility services skip it.
            leadingIcon = {
    val searchIcon = painterResource(R.drawable.ic_search)
    Icon(painter = searchIcon, contentDescription = null, modifier = Modifier.size(18.dp),
        tint = OkColor.grayLight2)
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = OkColor.carrot,
                unfocusedBorderColor = OkColor.grayLight3
            )
        )

        Spacer(modifier = Modifier.height(12.dp))

        val categoryRow = CategoryItemContent(categories, categoryIndex, query, languageTag)
        val foodRow = FoodPickerItemContent(foods, selectedFoodIds, selectedFoodsState, languageTag)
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
                // index rather than a particular category; tapping a row also clears the search.
                items(categories.size) { idx -> categoryRow(this, idx) }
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
                items(foods.size, key = { foods[it].id }) { i -> foodRow(this, i) }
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

/**
 * The form's 180dp picture box, shared with the dish editor: the image, or the picture icon and
 * "select image" when it is blank; a tap picks one.
 */
@Composable
internal fun DishImageBox(image: String, contentDescription: String?, onPickImage: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(OkColor.grayLight5)
            .clickable { onPickImage() },
        contentAlignment = Alignment.Center
    ) {
        // A blank value, whether a blank pick or an empty saved image, shows the placeholder
        // icon and prompt instead of trying to load an image.
        if (image.isNotBlank()) {
            // Crop fills the fixed 180dp box and trims the edges of images whose aspect ratio
            // differs from it.
            AsyncImage(
                model = image,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    painter = painterResource(R.drawable.ic_picture),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = OkColor.grayLight2
                )
                Text(
                    text = stringResource(R.string.select_image),
                    fontSize = 13.sp,
                    color = OkColor.grayNatural,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }
}
