/*
 * Renders the add/edit dish form driven by EditDishViewModel: picture, names, price, category,
 * status, portionable, spec rows and option rows, with pickers for templates and for a dish whose
 * options are copied. foodId 0 opens the create form, any other id loads that dish. The picked
 * image stays in this composable until Save carries it to the view model. Errors open a message
 * dialog, and SaveSuccess goes back. The top bar, text field, selectors and category sheet below
 * are shared with the edit-combination screen.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.data.hasOptions
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.EditDishContract
import cn.com.garmerio.psr_boss_assistant.vm.EditDishViewModel
import cn.com.garmerio.psr_boss_assistant.vm.dish.DishOptionRow
import cn.com.garmerio.psr_boss_assistant.vm.dish.DishSpecRow
import cn.com.garmerio.psr_boss_assistant.vm.dish.parseOptions
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/** Which picker sheet is open over the form. */
private enum class EditDishSheet { None, Category, SpecTemplate, FlavorTemplate }

/**
 * Decides create or edit mode from foodId, sends the load intents, and renders the form from the
 * view model's state. It also holds the UI-only state: the picked image, the error text and which
 * sheet is open. Every edit goes to the view model as an intent, and the form only re-renders the
 * state that comes back. Save sends the picked image data together with a flag that says whether a
 * new picture was chosen.
 */
@Composable
fun EditDishScreen(
    foodId: Long,
    onBack: () -> Unit = { MainNav.back() },
    viewModel: EditDishViewModel = koinViewModel()
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // currentStateAsState is read during composition, so this composable recomposes when the
    // lifecycle changes state, and the current state is passed to collectAsState each time.
    val state by viewModel.collectAsState(lifecycle.currentStateAsState().value)
    val ctx = LocalContext.current

    var errorMessage by remember { mutableStateOf<String?>(null) }
    // A single value means at most one sheet can be open at a time. Opening another sheet replaces
    // the current one, and None closes it.
    var sheet by remember { mutableStateOf(EditDishSheet.None) }
    // When non-null, the user picked a new picture on this screen. The preview then shows this uri
    // instead of state.image, and Save sends true as its first argument.
    var sourceUri by remember { mutableStateOf<String?>(null) }
    // Bytes, file name and MIME type are all set together, and only when the picked content was
    // read successfully.
    var imageBytes by remember { mutableStateOf<ByteArray?>(null) }
    var imageFileName by remember { mutableStateOf<String?>(null) }
    var imageMimeType by remember { mutableStateOf<String?>(null) }

    // Same picking as the combination screen: the uri is kept even when its bytes cannot be read,
    // so Save then reports the unreadable image.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The uri is stored before any read is attempted. If getType or openInputStream throws,
        // Save still gets true with null bytes.
        sourceUri = uri.toString()
        // Clears the bytes of any earlier pick, so the old picture's data cannot be saved under
        // the new uri.
        imageBytes = null
        runCatching {
            // If the resolver reports no type, the code assumes JPEG and uses that type for both
            // the extension and imageMimeType.
            val mime = ctx.contentResolver.getType(uri) ?: "image/jpeg"
            // Only PNG and WebP keep their own extension. Any other reported type, for example
            // image/gif, gets "jpg", while imageMimeType keeps the reported type.
            val ext = when (mime) {
                "image/png" -> "png"
                "image/webp" -> "webp"
                else -> "jpg"
            }
            // use closes the stream even if reading fails, and readBytes loads the whole file into
            // memory. A null stream leaves bytes null, so the three image fields are not changed.
            val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            if (bytes != null) {
                imageBytes = bytes
                // The current time in milliseconds makes the name differ between picks, for
                // example dish_<millis>.png for a PNG.
                imageFileName = "dish_${System.currentTimeMillis()}.$ext"
                imageMimeType = mime
            }
        }.onFailure { t -> LogUtils.e("EditDishScreen", t) }
    }

    // Keyed on foodId, so the loads run on first composition and again only if foodId changes, not
    // on every recomposition.
    LaunchedEffect(foodId) {
        // Only a positive id loads a dish. Zero and negative ids both open the create form.
        if (foodId > 0L) {
            viewModel.setIntent(EditDishContract.Intent.LoadFood(foodId))
        } else {
            viewModel.setIntent(EditDishContract.Intent.LoadCreateData)
        }
        // Templates load in both modes. This intent is sent after the food or create-data intent.
        viewModel.setIntent(EditDishContract.Intent.LoadTemplates)
    }

    // Side effects may be posted from a worker thread; navigation and state writes go to the main one.
    viewModel.collectSideEffect {
        // Dispatchers.Main.immediate runs the block in place when collection is already on the
        // main thread, and switches threads only when it is not.
        withContext(Dispatchers.Main.immediate) {
            when (it) {
                is EditDishContract.SideEffect.ShowError -> {
                    LogUtils.e("EditDishScreen", it.error)
                    // A null message becomes "", which the dialog later shows as the fallback
                    // string.
                    errorMessage = it.error.message.orEmpty()
                }
                // After a successful save the screen leaves itself. By default onBack is
                // MainNav.back().
                EditDishContract.SideEffect.SaveSuccess -> onBack()
            }
        }
    }

    // Forces left-to-right layout for the whole screen, whatever direction the current locale
    // would give.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // The screen root is a Box so that the sheets, the error dialog and the loading overlay
        // drawn after the Column sit on top of the form. The sheets are BoxScope extensions and
        // need this scope for matchParentSize and align.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(OkColor.grayLight5)
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // The title depends on state.isCreateMode, not on foodId directly.
                EditDishTopBar(
                    title = stringResource(if (state.isCreateMode) R.string.new_dish else R.string.edit_dish),
                    onBack = onBack,
                    onSave = {
                        viewModel.setIntent(
                            EditDishContract.Intent.Save(sourceUri != null, imageFileName, imageBytes, imageMimeType)
                        )
                    }
                )
                // weight(1f) gives the list all the height left below the top bar, so the form
                // scrolls while the bar stays fixed.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    item {
                        // A newly picked uri takes precedence over the stored image. Before any
                        // pick, state.image is shown.
                        EditDishFormCard(
                            state = state,
                            viewModel = viewModel,
                            image = sourceUri ?: state.image,
                            onPickImage = { imagePicker.launch("image/*") },
                            onCategoryClick = { sheet = EditDishSheet.Category }
                        )
                    }
                    item {
                        // Each callback only turns a UI event into an intent. The rows shown
                        // always come back from state.specRows, so edits appear only after the
                        // view model updates the state.
                        SpecSection(
                            rows = state.specRows,
                            onTemplateClick = { sheet = EditDishSheet.SpecTemplate },
                            onAdd = { viewModel.setIntent(EditDishContract.Intent.AddSpecRow) },
                            onChange = { i, row -> viewModel.setIntent(EditDishContract.Intent.UpdateSpecRow(i, row)) },
                            onRemove = { viewModel.setIntent(EditDishContract.Intent.RemoveSpecRow(it)) }
                        )
                    }
                    item {
                        // Option rows and maxPick both come from state.dishOptions. The max-pick
                        // text is sent as typed, as a String.
                        OptionSection(
                            rows = state.dishOptions.rows,
                            maxPick = state.dishOptions.maxPick,
                            onTemplateClick = { sheet = EditDishSheet.FlavorTemplate },
                            onAdd = { viewModel.setIntent(EditDishContract.Intent.AddOptionRow) },
                            onChange = { i, row -> viewModel.setIntent(EditDishContract.Intent.UpdateOptionRow(i, row)) },
                            onRemove = { viewModel.setIntent(EditDishContract.Intent.RemoveOptionRow(it)) },
                            onMaxPickChange = { viewModel.setIntent(EditDishContract.Intent.SetOptionsMaxPick(it)) }
                        )
                    }
                }
            }

            // The sheet is drawn after the Column, so it overlays the form. None draws nothing.
            when (sheet) {
                EditDishSheet.None -> Unit
                // Arguments are positional: the list, the current id, the language, then dismiss
                // and select.
                EditDishSheet.Category -> CategorySelectionSheet(
                    state.categories,
                    state.categoryId,
                    state.languageTag,
                    { sheet = EditDishSheet.None },
                    { id ->
                        viewModel.setIntent(EditDishContract.Intent.SelectCategory(id))
                        // The sheet closes after the selection intent has been sent.
                        sheet = EditDishSheet.None
                    }
                )
                EditDishSheet.SpecTemplate -> {
                    // The list is captured once so that the index passed to onPick refers to the
                    // same list that was rendered.
                    val templates = state.specTemplates
                    // Only the language tag "ug" picks the Ug name and values; every other tag
                    // uses Zh. Values are joined with " / ", so values ["S", "L"] show as "S / L".
                    TemplateSheet(
                        title = stringResource(R.string.pick_from_spec_template),
                        items = templates.map { t ->
                            (if (state.languageTag == "ug") t.nameUg else t.nameZh) to
                                (if (state.languageTag == "ug") t.valuesUg else t.valuesZh).joinToString(" / ")
                        },
                        onDismiss = { sheet = EditDishSheet.None },
                        onPick = { i ->
                            viewModel.setIntent(EditDishContract.Intent.ApplySpecTemplate(templates[i]))
                            sheet = EditDishSheet.None
                        }
                    )
                }
                EditDishSheet.FlavorTemplate -> {
                    // Flavour templates come first, then the other dishes that have options; picking
                    // a dish copies its options.
                    val templates = state.flavorTemplates
                    // Gathers the dishes of every category, drops those without options and drops
                    // the dish being edited. In create mode state.food is null, so no dish is
                    // excluded by id.
                    val dishes = state.categories.flatMap { it.foods }
                        .filter { it.hasOptions() && it.id != state.food?.id }
                    // The sheet's items are all template rows first, followed by all dish rows.
                    // Each dish row shows its name and its parsed option names joined with " / ".
                    TemplateSheet(
                        title = stringResource(R.string.pick_from_flavor_template),
                        items = templates.map { t ->
                            (if (state.languageTag == "ug") t.nameUg else t.nameZh) to
                                (if (state.languageTag == "ug") t.valuesUg else t.valuesZh).joinToString(" / ")
                        } + dishes.map { f ->
                            f.displayName(state.languageTag) to
                                parseOptions(f.options).rows
                                    .joinToString(" / ") { if (state.languageTag == "ug") it.nameUg else it.nameZh }
                        },
                        onDismiss = { sheet = EditDishSheet.None },
                        onPick = { i ->
                            if (i < templates.size) {
                                // An index below templates.size is a template. With 3 templates,
                                // index 2 applies templates[2].
                                viewModel.setIntent(EditDishContract.Intent.ApplyFlavorTemplate(templates[i]))
                            } else {
                                // Dish rows follow the templates, so the offset is subtracted.
                                // With 3 templates and 2 dishes, index 4 copies options from
                                // dishes[1].
                                viewModel.setIntent(EditDishContract.Intent.CopyOptionsFrom(dishes[i - templates.size].id))
                            }
                            sheet = EditDishSheet.None
                        }
                    )
                }
            }

            // Dismissing the dialog resets errorMessage to null, which removes the dialog.
            errorMessage?.let { ErrorMessageDialog(it.ifBlank { stringResource(R.string.operation_failed_try_later) }) { errorMessage = null } }

            // The loading overlay is drawn last, so it covers the form, any open sheet and the
            // error dialog.
            if (state.isLoading) {
                FullScreenLoading()
            }
        }
    }
}

/** White card with the picture, names, price and category, status and portionable choices. */
@Composable
private fun EditDishFormCard(
    state: EditDishContract.State,
    viewModel: EditDishViewModel,
    image: String,
    onPickImage: () -> Unit,
    onCategoryClick: () -> Unit
) {
    // Every field shows a value from state and sends an intent on change, so what is typed shows
    // only after the view model updates the state.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(OkColor.white)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        DishImageBox(image, stringResource(R.string.dish_image), onPickImage)
        // The Chinese name. Each keystroke sends ChangeNameZh with the full new text.
        EditDishTextField(
            state.nameZh,
            stringResource(R.string.name_zh_hint),
            onValueChanged = { viewModel.setIntent(EditDishContract.Intent.ChangeNameZh(it)) }
        )
        EditDishTextField(
            state.nameUg,
            stringResource(R.string.name_ug_hint),
            onValueChanged = { viewModel.setIntent(EditDishContract.Intent.ChangeNameUg(it)) }
        )
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The price stays a String. The Decimal keyboard only sets the suggested keyboard and
            // does not check what is entered or pasted.
            EditDishTextField(
                state.price,
                stringResource(R.string.price),
                modifier = Modifier.weight(1f),
                keyboardType = KeyboardType.Decimal,
                onValueChanged = { viewModel.setIntent(EditDishContract.Intent.ChangePrice(it)) }
            )
            // Both fields in this row use weight(1f), so they share the width equally.
            CategorySelector(
                state.categories,
                state.categoryId,
                state.languageTag,
                onCategoryClick,
                Modifier.weight(1f)
            )
        }
        // Only status == 1 selects the right-hand "enable" choice. Any other value, such as 0 or
        // 2, shows "disable" as selected.
        TwoOptionSelector(
            stringResource(R.string.disable),
            stringResource(R.string.enable),
            state.status == 1,
            { viewModel.setIntent(EditDishContract.Intent.SetStatus(0)) },
            { viewModel.setIntent(EditDishContract.Intent.SetStatus(1)) },
        )
        // As with status, only isParticlable == 1 selects "portionable". Taps send 0 or 1.
        TwoOptionSelector(
            stringResource(R.string.not_portionable),
            stringResource(R.string.portionable),
            state.isParticlable == 1,
            { viewModel.setIntent(EditDishContract.Intent.SetParticlable(0)) },
            { viewModel.setIntent(EditDishContract.Intent.SetParticlable(1)) },
        )
    }
}

/** Spec rows: two names and a price each, at most six (the view model ignores more). */
@Composable
private fun SpecSection(
    rows: List<DishSpecRow>,
    onTemplateClick: () -> Unit,
    onAdd: () -> Unit,
    onChange: (Int, DishSpecRow) -> Unit,
    onRemove: (Int) -> Unit
) {
    EditDishSection(
        title = stringResource(R.string.spec_section_title),
        hint = stringResource(R.string.spec_section_hint),
        templateText = stringResource(R.string.pick_from_spec_template),
        addText = stringResource(R.string.add_spec_row),
        onTemplateClick = onTemplateClick,
        onAdd = onAdd
    ) {
        // Rows are addressed by list index. Each field sends a copy of the row with one field
        // changed, for example typing in the price field sends row.copy(price = newText) for index
        // i.
        rows.forEachIndexed { i, row ->
            EditDishRow(onRemove = { onRemove(i) }) {
                // Chinese and Uyghur spec names come first, with the price on its own line below.
                EditDishTextField(row.nameZh, stringResource(R.string.spec_name_zh_hint)) { onChange(i, row.copy(nameZh = it)) }
                EditDishTextField(row.nameUg, stringResource(R.string.spec_name_ug_hint)) { onChange(i, row.copy(nameUg = it)) }
                EditDishTextField(row.price, stringResource(R.string.price), keyboardType = KeyboardType.Decimal) {
                    onChange(i, row.copy(price = it))
                }
            }
        }
    }
}

/** Option rows (two names each) and the most options a customer may pick. */
@Composable
private fun OptionSection(
    rows: List<DishOptionRow>,
    maxPick: String,
    onTemplateClick: () -> Unit,
    onAdd: () -> Unit,
    onChange: (Int, DishOptionRow) -> Unit,
    onRemove: (Int) -> Unit,
    onMaxPickChange: (String) -> Unit
) {
    EditDishSection(
        title = stringResource(R.string.option_section_title),
        hint = stringResource(R.string.option_section_hint),
        templateText = stringResource(R.string.pick_from_flavor_template),
        addText = stringResource(R.string.add_option_row),
        onTemplateClick = onTemplateClick,
        onAdd = onAdd
    ) {
        // Option rows have only two name fields and no price.
        rows.forEachIndexed { i, row ->
            EditDishRow(onRemove = { onRemove(i) }) {
                EditDishTextField(row.nameZh, stringResource(R.string.option_name_zh_hint)) { onChange(i, row.copy(nameZh = it)) }
                EditDishTextField(row.nameUg, stringResource(R.string.option_name_ug_hint)) { onChange(i, row.copy(nameUg = it)) }
            }
        }
        // Placed after all rows, so the max-pick field stays just above the add button. Each
        // change sends the raw text through onMaxPickChange.
        EditDishTextField(maxPick, stringResource(R.string.option_max_pick_hint), keyboardType = KeyboardType.Number) {
            onMaxPickChange(it)
        }
    }
}

/** White card with a title, a hint, a template button, the rows and an add button. */
@Composable
private fun EditDishSection(
    title: String,
    hint: String,
    templateText: String,
    addText: String,
    onTemplateClick: () -> Unit,
    onAdd: () -> Unit,
    content: @Composable () -> Unit
) {
    // Holds the header, the rows passed as content, and the add button, spaced 12dp apart.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(OkColor.white)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the title and hint take the width left beside the template button.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = title, color = OkColor.black, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                Text(text = hint, color = OkColor.grayNatural, fontSize = 12.sp)
            }
            // The clip comes before clickable, so the ripple is limited to the rounded 8dp shape
            // around the text.
            Text(
                text = templateText,
                color = OkColor.carrot,
                fontSize = 13.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onTemplateClick)
                    .padding(8.dp)
            )
        }
        // The rows are emitted here, between the header and the add button, in the order the
        // caller gives.
        content()
        // A full-width 44dp button. clickable comes after clip and background, so the whole
        // rounded area responds to taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(OkColor.grayLight5)
                .clickable(onClick = onAdd),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_add),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = OkColor.carrot
            )
            Text(text = addText, color = OkColor.carrot, fontSize = 14.sp, modifier = Modifier.padding(start = 6.dp))
        }
    }
}

/** One editable row with a delete icon at its end. */
@Composable
private fun EditDishRow(onRemove: () -> Unit, fields: @Composable () -> Unit) {
    // Puts the fields on the left and a fixed-size delete target on the right.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weighted column takes the remaining width, so the 44dp delete box always keeps its
        // size.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            fields()
        }
        Box(
            modifier = Modifier
                .size(44.dp)
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_trash),
                contentDescription = stringResource(R.string.delete),
                modifier = Modifier.size(20.dp),
                tint = OkColor.redLight
            )
        }
    }
}

/** Sheet listing template rows (title and values); a tap reports the row's index. */
@Composable
private fun BoxScope.TemplateSheet(
    title: String,
    items: List<Pair<String, String>>,
    onDismiss: () -> Unit,
    onPick: (Int) -> Unit
) {
    EditDishBottomSheet(title = title, onDismiss = onDismiss) {
        // row is built once from the whole item list. It is then called with each item's scope and
        // index.
        val row = TemplateSelectionItem(items, onPick)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // One lazy item per entry in items, keyed only by position.
            items(items.size) { index -> row(this, index) }
        }
    }
}

/** Scrim over the whole screen with a white panel at the bottom; tapping the scrim dismisses. */
@Composable
private fun BoxScope.EditDishBottomSheet(title: String, onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // Covers the whole parent Box, dims it and dismisses on tap, because matchParentSize sizes it
    // to its parent.
    Box(
        modifier = Modifier
            .matchParentSize()
            .background(OkColor.transBlack.copy(alpha = 0.4f))
            .clickable(onClick = onDismiss)
    )
    // The panel's own clickable has no indication and an empty handler. It takes taps on the
    // panel, so they do not fall through to the scrim below and close the sheet.
    Column(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .heightIn(max = 480.dp)
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .background(OkColor.white)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
            .navigationBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The title spans the full width and is centred above the content.
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            color = OkColor.black,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
        content()
    }
}

/** White header with back, a centred title and a save action; shared with the combination screen. */
@Composable
internal fun EditDishTopBar(title: String, onBack: () -> Unit, onSave: () -> Unit) {
    // statusBarsPadding comes before height, so the 88dp bar sits below the status bar inset.
    // Because the white background is applied after the inset, the status bar area is not painted
    // white.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(88.dp)
            .clip(RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp))
            .background(OkColor.white)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 44dp square touch target around the 24dp back icon.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_back),
                contentDescription = stringResource(id = R.string.back),
                modifier = Modifier.size(24.dp),
                tint = OkColor.black
            )
        }
        // The weighted title fills the space between the back button and the save text and centres
        // its text within that space.
        Text(
            modifier = Modifier.weight(1f),
            text = title,
            color = OkColor.black,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
        // The save text sits at the end of the row. clip comes before clickable, so the tap ripple
        // follows the 8dp rounded shape.
        Text(
            text = stringResource(R.string.save),
            color = OkColor.carrot,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onSave)
                .padding(horizontal = 10.dp, vertical = 8.dp)
        )
    }
}

/** Single-line outlined field with its label; shared with the combination screen. */
@Composable
internal fun EditDishTextField(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChanged: (String) -> Unit
) {
    // fillMaxWidth is added after the caller's modifier. A field given weight(1f) in a Row
    // therefore fills its weighted share.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChanged,
        modifier = modifier.fillMaxWidth(),
        label = { Text(text = label, fontSize = 13.sp) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = OkColor.carrot,
            unfocusedBorderColor = OkColor.grayLight4,
            focusedLabelColor = OkColor.carrot,
            cursorColor = OkColor.carrot
        )
    )
}

/** Field-sized box showing the chosen category's name, or the select prompt; tap opens the sheet. */
@Composable
internal fun CategorySelector(
    categories: List<FoodCategory>,
    selectedCategoryId: Long,
    languageTag: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Matches by id. If the id is not in the list, selected is null and the select prompt is shown
    // in gray.
    val selected = categories.firstOrNull { it.id == selectedCategoryId }
    // The 8dp top padding lies outside the 56dp box. The horizontal padding comes after clickable,
    // so the padded area is clickable too.
    Box(
        modifier = modifier
            .padding(top = 8.dp)
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(OkColor.grayLight5)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = selected?.displayName(languageTag) ?: stringResource(R.string.select_category),
            color = if (selected != null) OkColor.black else OkColor.grayNatural,
            fontSize = 15.sp
        )
    }
}

/** Two side-by-side choices; the selected one is filled in carrot. */
@Composable
internal fun TwoOptionSelector(
    leftText: String,
    rightText: String,
    rightSelected: Boolean,
    onLeftClick: () -> Unit,
    onRightClick: () -> Unit
) {
    // The Row gives the shared gray track. Each choice is drawn as a rounded box over it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(OkColor.grayLight5),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Exactly one of the two pairs is marked selected: the left when rightSelected is false.
        // The index picks the callback, 0 for left and 1 for right.
        listOf(leftText to !rightSelected, rightText to rightSelected).forEachIndexed { i, (text, selected) ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (selected) OkColor.carrot else Color.Transparent)
                    .clickable(onClick = if (i == 0) onLeftClick else onRightClick),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = text,
                    color = if (selected) OkColor.white else OkColor.black,
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal
                )
            }
        }
    }
}

/** Sheet listing the categories, the chosen one marked; shared with the combination screen. */
@Composable
internal fun BoxScope.CategorySelectionSheet(
    categories: List<FoodCategory>,
    selectedCategoryId: Long,
    languageTag: String,
    onDismiss: () -> Unit,
    onSelect: (Long) -> Unit
) {
    // Uses the same scrim and panel as the template sheets, titled with the select prompt.
    EditDishBottomSheet(title = stringResource(R.string.select_category), onDismiss = onDismiss) {
        val row = CategorySheetItemContent(categories, selectedCategoryId, onSelect, languageTag)
        LazyColumn {
            // Items are keyed by each category's id, as the { it.id } lambda passed to the key
            // lookup shows.
            items(
                count = categories.size,
                key = CategoryItemKeyLookup({ it.id }, categories),
                contentType = CategoryItemTypeLookup(CategoryItemNullType, categories)
            ) { index -> with(row) { Content(index) } }
        }
    }
}
