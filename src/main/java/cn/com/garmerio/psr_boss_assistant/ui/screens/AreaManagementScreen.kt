/*
 * Renders the area management screen: a list of `Area` records with add, edit, delete and
 * open-tables actions, driven by an Orbit view model obtained from Koin. Rendered state comes from
 * the view model, while dialog visibility and form text live in local remembered variables owned
 * by `AreaManagementScreen`. The private composables below only draw and report clicks upward. A
 * save runs in order: confirming the add/edit dialog sends `SaveArea`, and the dialog closes only
 * when the `SaveAreaSuccess` side effect arrives. Errors arrive as `ShowError` side effects and
 * open a message dialog, and a full-screen spinner covers only the first load.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.Area
import cn.com.garmerio.psr_boss_assistant.data.displayFloorName
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.components.SimpleDialog
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.AreaManagementContract
import cn.com.garmerio.psr_boss_assistant.vm.AreaManagementViewModel

import com.blankj.utilcode.util.LogUtils

/**
 * Top-level screen. It holds all transient UI state itself, so the view model never sees
 * half-typed input. `onBack` defaults to popping `MainNav`, and the view model defaults to Koin
 * injection, so both can be replaced by a caller.
 */
@Composable
fun AreaManagementScreen(
    onBack: () -> Unit = { MainNav.back() },
    viewModel: AreaManagementViewModel = koinViewModel()
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Reading `.value` of the lifecycle state here makes this composable recompose whenever the
    // owner's lifecycle state changes. The new state is then passed straight into
    // `collectAsState`.
    val state by viewModel.collectAsState(lifecycleOwner.lifecycle.currentStateAsState().value)
    // A non-null value shows the error dialog. An empty string can be stored when the exception
    // has no message, and the dialog then swaps in the generic `load_area_failed` text.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // A null value hides the add/edit dialog. A blank `Area()` means add mode, and an area whose
    // id is above 0 means edit mode. Only `id` and the other fields not overwritten by `copy` are
    // carried from this object into the save intent.
    var editingArea by remember { mutableStateOf<Area?>(null) }
    var deletingArea by remember { mutableStateOf<Area?>(null) }
    // Four text buffers back the dialog's fields. They are kept apart from `editingArea`, so
    // typing never changes the area object until confirm copies them in. Every path that opens or
    // closes the dialog resets them together.
    var areaNameZh by remember { mutableStateOf("") }
    var areaNameUg by remember { mutableStateOf("") }
    var areaFloorZh by remember { mutableStateOf("") }
    var areaFloorUg by remember { mutableStateOf("") }

    // Keyed on `Unit`, this runs once each time the screen enters composition, so returning to the
    // screen after it has left composition reloads the list.
    LaunchedEffect(Unit) {
        viewModel.setIntent(AreaManagementContract.Intent.LoadAreas)
    }

    // One-off events from the view model, handled here because they change local state rather than
    // view model state.
    viewModel.collectSideEffect {
        when (it) {
            is AreaManagementContract.SideEffect.ShowError -> {
                // `orEmpty()` turns a null exception message into "", which the error dialog below
                // then replaces with the generic failure text.
                LogUtils.e("AreaManagementScreen", it.error)
                errorMessage = it.error.message.orEmpty()
            }
            // The dialog stays open after confirm until this event arrives. A failed save
            // therefore leaves the typed values in place for another try.
            AreaManagementContract.SideEffect.SaveAreaSuccess -> {
                editingArea = null
                areaNameZh = ""
                areaNameUg = ""
                areaFloorZh = ""
                areaFloorUg = ""
            }
        }
    }

    // Forces left-to-right layout for the whole screen, whatever direction the device locale would
    // give.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(OkColor.grayLight5)
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // The sort icon appears only when there is at least one area. Its hit box keeps
                // its size either way, so the title stays centred.
                AreaManagementTopBar(
                    showSort = state.areas.isNotEmpty(),
                    onBack = onBack,
                    onSortClick = {}
                )

                // The empty message needs `hasLoaded` as well as an empty list. Before the first
                // load finishes, the empty list is drawn instead, so the empty message does not
                // flash during loading.
                if (state.hasLoaded && state.areas.isEmpty()) {
                    AreaEmptyState(modifier = Modifier.weight(1f))
                } else {
                    // Opening tables passes the area id, or 0 when it is null, plus the name shown
                    // in the current language. Edit copies the four fields into the buffers, using
                    // "" for null values. Delete only records the target so the confirmation
                    // dialog can show.
                    AreaList(
                        areas = state.areas,
                        languageTag = state.languageTag,
                        onTablesClick = {
                            MainNav.navigate(
                                MainDestination.TableManagement.route(
                                    it.id ?: 0,
                                    it.displayName(state.languageTag)
                                )
                            )
                        },
                        onEditClick = {
                            editingArea = it
                            areaNameZh = it.name_zh.orEmpty()
                            areaNameUg = it.name_ug.orEmpty()
                            areaFloorZh = it.floor_zh.orEmpty()
                            areaFloorUg = it.floor_ug.orEmpty()
                        },
                        onDeleteClick = { deletingArea = it },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    )
                }
            }

            // Declared after the `Column`, so it draws over the list. `zIndex(2f)` keeps it above
            // later siblings unless they set a higher index. Tapping it opens the dialog in add
            // mode with empty fields.
            AddAreaButton(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 24.dp)
                    .zIndex(2f),
                onClick = {
                    editingArea = Area()
                    areaNameZh = ""
                    areaNameUg = ""
                    areaFloorZh = ""
                    areaFloorUg = ""
                }
            )

            // The dialog is drawn inside this `Box` as a full-size overlay, not in a separate
            // window. Example: id 5 gives `isEdit = true` and the edit title, while a null id
            // becomes 0 and gives the add title. Confirm sends a copy of the area carrying the
            // four buffer values and does not close the dialog itself.
            editingArea?.let { area ->
                AddOrEditAreaDialog(
                    isEdit = (area.id ?: 0) > 0,
                    nameZh = areaNameZh,
                    nameUg = areaNameUg,
                    floorZh = areaFloorZh,
                    floorUg = areaFloorUg,
                    onNameZhChange = { areaNameZh = it },
                    onNameUgChange = { areaNameUg = it },
                    onFloorZhChange = { areaFloorZh = it },
                    onFloorUgChange = { areaFloorUg = it },
                    onDismiss = {
                        editingArea = null
                        areaNameZh = ""
                        areaNameUg = ""
                        areaFloorZh = ""
                        areaFloorUg = ""
                    },
                    onConfirm = {
                        viewModel.setIntent(
                            AreaManagementContract.Intent.SaveArea(
                                area.copy(
                                    name_zh = areaNameZh,
                                    name_ug = areaNameUg,
                                    floor_zh = areaFloorZh,
                                    floor_ug = areaFloorUg
                                )
                            )
                        )
                    }
                )
            }

            // Delete confirmation. `deletingArea` is cleared before the intent is sent, so this
            // dialog closes at once without waiting for a result. Any failure comes back through
            // `ShowError`. A null id is sent as 0.
            deletingArea?.let { area ->
                SimpleDialog(
                    title = stringResource(id = R.string.confirm_delete),
                    message = stringResource(
                        id = R.string.delete_area_message,
                        area.displayName(state.languageTag)
                    ),
                    positiveText = stringResource(id = R.string.delete),
                    negativeText = stringResource(id = R.string.cancel),
                    onDismissRequest = { deletingArea = null },
                    onPositiveButtonClick = {
                        deletingArea = null
                        viewModel.setIntent(AreaManagementContract.Intent.DeleteArea(area.id ?: 0))
                    }
                )
            }

            // `ifBlank` covers both the empty and the whitespace-only message. Both buttons just
            // clear `errorMessage`, which hides the dialog.
            errorMessage?.let {
                SimpleDialog(
                    title = stringResource(id = R.string.hint),
                    message = it.ifBlank { stringResource(R.string.load_area_failed) },
                    isMessageDialog = true,
                    onDismissRequest = { errorMessage = null },
                    onPositiveButtonClick = { errorMessage = null }
                )
            }

            // The overlay appears only while the first load is running. Later loads, with
            // `hasLoaded` already true, keep the list visible and show no spinner. As the last
            // child of the `Box`, it draws over everything else.
            if (state.isLoading && !state.hasLoaded) {
                FullScreenLoading()
            }
        }
    }
}

/**
 * White header with rounded bottom corners. `statusBarsPadding` comes before the fixed 88dp
 * height, so the status bar inset is added on top of that height.
 */
@Composable
private fun AreaManagementTopBar(
    showSort: Boolean,
    onBack: () -> Unit,
    onSortClick: () -> Unit
) {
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
        // A 44dp touch target around a 24dp icon, so the back action is easier to hit than the
        // icon alone.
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
        Text(
            modifier = Modifier.weight(1f),
            text = stringResource(id = R.string.area_list_title),
            color = OkColor.black,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
        // This box mirrors the 44dp back button and keeps its size even when the sort icon is
        // hidden. With the title weighted at 1f between two equal boxes, the title stays centred
        // on the bar. `enabled = showSort` makes the empty box ignore taps.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clickable(enabled = showSort, onClick = onSortClick),
            contentAlignment = Alignment.Center
        ) {
            if (showSort) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_sort),
                    contentDescription = stringResource(id = R.string.sort),
                    modifier = Modifier.size(22.dp),
                    tint = OkColor.black
                )
            }
        }
    }
}

/**
 * Centred icon and message shown when a completed load returned no areas. The caller's
 * `weight(1f)` lets it take the space below the top bar.
 */
@Composable
private fun AreaEmptyState(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 58.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_table),
            contentDescription = null,
            modifier = Modifier
                .size(60.dp)
                .alpha(0.35f),
            tint = OkColor.grayLight2
        )
        Text(
            modifier = Modifier
                .padding(top = 18.dp)
                .alpha(0.55f),
            text = stringResource(id = R.string.empty_area),
            color = OkColor.grayLight2,
            fontSize = 14.sp
        )
    }
}

/**
 * Scrolling list of area cards. Each card's callbacks are bound to its own area here, so
 * `AreaCard` only needs to handle plain clicks.
 */
@Composable
private fun AreaList(
    areas: List<Area>,
    languageTag: String,
    onTablesClick: (Area) -> Unit,
    onEditClick: (Area) -> Unit,
    onDeleteClick: (Area) -> Unit,
    modifier: Modifier = Modifier
) {
    // The 112dp bottom content padding lets the last card scroll clear of the floating add button,
    // which is 52dp tall and sits 24dp above the navigation bar.
    LazyColumn(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = PaddingValues(bottom = 112.dp)
    ) {
        // `LazyColumn` keys must be unique, so area ids must not repeat. An area without an id
        // falls back to its `hashCode()` as its key.
        items(
            count = areas.size,
            key = { index -> areas[index].id ?: areas[index].hashCode() }
        ) { index ->
            val area = areas[index]
            AreaCard(
                area = area,
                languageTag = languageTag,
                onTablesClick = { onTablesClick(area) },
                onEditClick = { onEditClick(area) },
                onDeleteClick = { onDeleteClick(area) }
            )
        }
    }
}

/**
 * White rounded card showing the localized area name, an optional floor line, a divider and three
 * equal action buttons.
 */
@Composable
internal fun AreaCard(
    area: Area,
    languageTag: String,
    onTablesClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(OkColor.white),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 14.dp),
            text = area.displayName(languageTag),
            color = OkColor.black,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )

        // The floor line appears only when `displayFloorName` returns non-null. The label and the
        // value are joined with a full-width colon character.
        area.displayFloorName(languageTag)?.let { floorName ->
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                text = stringResource(R.string.area_floor_label) + "\uFF1A" + floorName,
                color = OkColor.grayLight1,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(OkColor.grayLight4)
        )

        // Each action has weight 1f, so the 48dp row splits into three equal tap areas.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AreaActionItem(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.table),
                iconRes = R.drawable.ic_table,
                onClick = onTablesClick
            )
            AreaActionItem(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.edit),
                iconRes = R.drawable.ic_edit,
                onClick = onEditClick
            )
            AreaActionItem(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.delete),
                iconRes = R.drawable.ic_trash,
                onClick = onDeleteClick
            )
        }
    }
}

/**
 * One icon-and-label action. `fillMaxSize` inside the caller's weighted slot makes the whole slot
 * clickable, not just the text. The label also serves as the icon's content description.
 */
@Composable
private fun AreaActionItem(
    text: String,
    iconRes: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxSize()
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = text,
            modifier = Modifier.size(16.dp),
            tint = OkColor.grayLight2
        )
        Text(
            modifier = Modifier.padding(start = 8.dp),
            text = text,
            color = OkColor.black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Add/edit form with four fields. It holds no state of its own: values come in and every edit goes
 * out through the callbacks to the screen's buffers. It does no validation, so empty fields are
 * passed on as they are.
 */
@Composable
private fun AddOrEditAreaDialog(
    isEdit: Boolean,
    nameZh: String,
    nameUg: String,
    floorZh: String,
    floorUg: String,
    onNameZhChange: (String) -> Unit,
    onNameUgChange: (String) -> Unit,
    onFloorZhChange: (String) -> Unit,
    onFloorUgChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Dimmed backdrop covering the screen. Tapping it calls `onDismiss`, the same as the cancel
    // button.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.46f))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(OkColor.white)
                // Swallow clicks so they don't reach the dismissing backdrop
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title switches between the edit and add strings using `isEdit`, which the caller
            // works out from the area id.
            Text(
                modifier = Modifier.padding(top = 18.dp, bottom = 14.dp),
                text = stringResource(id = if (isEdit) R.string.edit_area else R.string.add_area_title),
                color = OkColor.black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )

            AreaNameTextField(
                value = nameZh,
                placeholder = stringResource(id = R.string.area_name_zh_hint),
                onValueChange = onNameZhChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            )

            AreaNameTextField(
                value = nameUg,
                placeholder = stringResource(id = R.string.area_name_ug_hint),
                onValueChange = onNameUgChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            )

            AreaNameTextField(
                value = floorZh,
                placeholder = stringResource(id = R.string.area_floor_zh_hint),
                onValueChange = onFloorZhChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            )

            AreaNameTextField(
                value = floorUg,
                placeholder = stringResource(id = R.string.area_floor_ug_hint),
                onValueChange = onFloorUgChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            )

            // Small note under the floor fields. It has start alignment while the rest of the
            // dialog is centred.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                text = stringResource(id = R.string.area_floor_note),
                color = OkColor.grayLight1,
                fontSize = 11.sp,
                textAlign = TextAlign.Start
            )

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .height(1.dp)
                    .background(OkColor.grayLight4)
            )

            // Button row. Cancel and the backdrop both dismiss. Confirm only hands the values to
            // the caller, which keeps the dialog open until the save succeeds.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp)
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = R.string.cancel),
                        color = OkColor.grayLight2,
                        fontSize = 14.sp
                    )
                }
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(52.dp)
                        .background(OkColor.grayLight4)
                )
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp)
                        .clickable(onClick = onConfirm),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = R.string.confirm),
                        color = OkColor.carrot,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}

/**
 * Single-line outlined field with a fixed 52dp height. The placeholder text is shown while the
 * value is empty.
 */
@Composable
private fun AreaNameTextField(
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.height(52.dp),
        placeholder = {
            Text(
                text = placeholder,
                color = OkColor.grayLight1,
                fontSize = 14.sp
            )
        },
        singleLine = true,
        shape = RoundedCornerShape(9.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = OkColor.black,
            unfocusedTextColor = OkColor.black,
            focusedBorderColor = OkColor.grayLight2,
            unfocusedBorderColor = OkColor.grayLight3,
            cursorColor = OkColor.carrot,
            focusedContainerColor = OkColor.white,
            unfocusedContainerColor = OkColor.white
        )
    )
}

/**
 * Pill-shaped button with a gradient. `clip` comes before `background`, so the gradient takes the
 * rounded shape. `clickable` comes before the horizontal padding, so the padded edges also respond
 * to taps.
 */
@Composable
private fun AddAreaButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .height(52.dp)
            .clip(RoundedCornerShape(26.dp))
            .background(
                Brush.horizontalGradient(
                    listOf(Color(0xFFFFCC00), Color(0xFFFF7A00))
                )
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 40.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(id = R.string.add_area),
            color = OkColor.white,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
