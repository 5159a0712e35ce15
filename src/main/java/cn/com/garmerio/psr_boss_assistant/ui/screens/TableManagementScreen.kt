/*
 * Renders the tables of one dining area as a grid, with add (one table or a numbered batch),
 * rename, delete and drag-to-sort, driven by TableManagementViewModel from Koin. Dialog visibility
 * and form text live in remembered variables here; the view model only sees finished input. The
 * add and rename dialogs close when their success side effect arrives, and errors open a message
 * dialog. The top bar, form dialog and text field below are shared with RemarkManagementScreen.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.MerchantTable
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.components.SimpleDialog
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.TableManagementContract
import cn.com.garmerio.psr_boss_assistant.vm.TableManagementViewModel

import com.blankj.utilcode.util.LogUtils

@Composable
fun TableManagementScreen(
    areaId: Int,
    areaName: String,
    onBack: () -> Unit = { MainNav.back() },
    viewModel: TableManagementViewModel = koinViewModel()
) {
    // The current lifecycle state is read as Compose state and passed to Orbit's collectAsState.
    // Because it is read during composition, a lifecycle change recomposes the screen and hands
    // the new state to Orbit.
    val lifecycleOwner = LocalLifecycleOwner.current
    val state by viewModel.collectAsState(lifecycleOwner.lifecycle.currentStateAsState().value)
    // The grid state lives here rather than inside the grid so each TableCard can read the grid's
    // live layout info. The cards use it to find a drop target and to scroll while dragging.
    val gridState = rememberLazyGridState()
    // Null hides the error dialog. An empty string still shows it, because the fallback text is
    // chosen where the dialog is drawn.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Add dialog: null hides it; otherwise 0 is the single tab and 1 the batch tab.
    var addTab by remember { mutableStateOf<Int?>(null) }
    // A non-null value shows the rename dialog for that table. The edit click copies its two names
    // into nameZh and nameUg before the dialog appears.
    var editingTable by remember { mutableStateOf<MerchantTable?>(null) }
    // A non-null value shows the delete confirmation for that table. closeForms does not touch it,
    // so only the delete dialog's own buttons clear it.
    var deletingTable by remember { mutableStateOf<MerchantTable?>(null) }
    // Form buffers: the single/rename names, then the batch prefix, suffix and number range.
    var nameZh by remember { mutableStateOf("") }
    var nameUg by remember { mutableStateOf("") }
    var prefixZh by remember { mutableStateOf("") }
    var prefixUg by remember { mutableStateOf("") }
    var suffixZh by remember { mutableStateOf("") }
    var suffixUg by remember { mutableStateOf("") }
    // The start and end numbers stay raw text, and CreateBatchTables receives them as strings. A
    // field with no digits in it is still sent as typed.
    var startNumber by remember { mutableStateOf("") }
    var endNumber by remember { mutableStateOf("") }
    // Hides both the add and the rename dialog and blanks all eight buffers, so the next dialog
    // opens empty. It runs on dismiss, on either success side effect, and before the add dialog
    // opens. It leaves deletingTable and errorMessage alone.
    val closeForms = {
        addTab = null
        editingTable = null
        nameZh = ""; nameUg = ""; prefixZh = ""; prefixUg = ""
        suffixZh = ""; suffixUg = ""; startNumber = ""; endNumber = ""
    }

    // Keyed on the area id and name, so the load intent is sent once per area. Plain
    // recompositions do not send it again, but a change of either argument does.
    LaunchedEffect(areaId, areaName) {
        viewModel.setIntent(TableManagementContract.Intent.LoadTables(areaId, areaName))
    }

    // Confirm buttons never close a form themselves. A failed create or rename therefore leaves
    // its dialog open with the typed input, and the error dialog appears on top of it.
    viewModel.collectSideEffect {
        when (it) {
            is TableManagementContract.SideEffect.ShowError -> {
                // The whole error object is logged under this screen's tag before only its message
                // is kept for display.
                LogUtils.e("TableManagementScreen", it.error)
                errorMessage = it.error.message.orEmpty()
            }
            // Both success effects run the same reset, which closes whichever form is open and
            // clears its buffers.
            TableManagementContract.SideEffect.CreateTableSuccess,
            TableManagementContract.SideEffect.UpdateTableSuccess -> closeForms()
        }
    }

    // In sort mode the system back leaves sort mode without saving, like the bar's back button.
    BackHandler(enabled = state.isSortMode) {
        // Sends only ExitSortMode. It does not send SaveTableSort, so saving happens only through
        // the top bar's save action.
        viewModel.setIntent(TableManagementContract.Intent.ExitSortMode)
    }

    // Forces left-to-right layout for everything inside. The grid order, the drag arithmetic and
    // the back/sort slots then stay the same when the device uses a right-to-left locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(OkColor.grayLight5)
        ) {
            // The column stacks the top bar over the grid or the empty state. The surrounding Box
            // draws the add button, the dialogs and the loading overlay above it.
            Column(modifier = Modifier.fillMaxSize()) {
                // The subtitle uses the navigation argument while the state's area name is still
                // blank. The sort icon needs at least two tables: with one table it is hidden. In
                // sort mode, back leaves sort mode instead of navigating away.
                SortableTopBar(
                    title = stringResource(id = R.string.table_settings_title),
                    subtitle = state.areaName.ifBlank { areaName },
                    isSortMode = state.isSortMode,
                    showSort = state.tables.size > 1,
                    onBack = {
                        if (state.isSortMode) viewModel.setIntent(TableManagementContract.Intent.ExitSortMode)
                        else onBack()
                    },
                    onSortClick = { viewModel.setIntent(TableManagementContract.Intent.EnterSortMode) },
                    onSaveSort = { viewModel.setIntent(TableManagementContract.Intent.SaveTableSort) }
                )

                // The empty state appears only once a load has finished. Before that, an empty
                // list falls through to an empty grid under the loading overlay.
                if (state.hasLoaded && state.tables.isEmpty()) {
                    ManagementEmptyState(
                        iconRes = R.drawable.ic_table,
                        text = stringResource(id = R.string.empty_table),
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    // One snapshot of the list feeds the key, span, content type and item content.
                    // Every index in this pass therefore refers to the same list.
                    val tables = state.tables
                    // The grid has three fixed columns. The 112dp bottom padding lets the last row
                    // scroll clear of the floating add button, which is 52dp tall and sits 24dp
                    // above the navigation bar.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        state = gridState,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 112.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The key lambda gives the table id, or the table's hash code when the id
                        // is null, and every span is one cell. The edit callback fills the name
                        // buffers before setting editingTable, so the rename dialog opens with the
                        // current names. The delete callback only records the table.
                        items(
                            count = tables.size,
                            key = TableGridItemKey({ _, table -> table.id ?: table.hashCode() }, tables),
                            span = TableGridItemSpan({ _, _, _ -> GridItemSpan(1) }, tables),
                            contentType = TableGridContentType(tables)
                        ) { index ->
                            TableGridItem(
                                index = index,
                                items = tables,
                                languageTag = state.languageTag,
                                isSortMode = state.isSortMode,
                                gridState = gridState,
                                onMoveTable = { from, to ->
                                    viewModel.setIntent(TableManagementContract.Intent.MoveTable(from, to))
                                },
                                onEditClick = {
                                    editingTable = it
                                    nameZh = it.name_zh.orEmpty()
                                    nameUg = it.name_ug.orEmpty()
                                },
                                onDeleteClick = { deletingTable = it }
                            )
                        }
                    }
                }
            }

            // The add button is hidden in sort mode. Its zIndex of 2 draws it above the sibling
            // Column that holds the grid.
            if (!state.isSortMode) {
                GradientAddButton(
                    text = stringResource(id = R.string.add_table),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 24.dp)
                        .zIndex(2f),
                    onClick = {
                        closeForms()
                        addTab = 0
                    }
                )
            }

            // The open tab decides the intent. Tab 0 sends the two names; tab 1 sends the six
            // batch strings in prefix/suffix-per-language order. The dialog stays open until
            // CreateTableSuccess arrives.
            addTab?.let { tab ->
                NameFormDialog(
                    title = stringResource(id = R.string.add_table_title),
                    onDismiss = closeForms,
                    onConfirm = {
                        viewModel.setIntent(
                            if (tab == 0) TableManagementContract.Intent.CreateSingleTable(nameZh, nameUg)
                            else TableManagementContract.Intent.CreateBatchTables(
                                prefixZh, suffixZh, prefixUg, suffixUg, startNumber, endNumber
                            )
                        )
                    }
                ) {
                    // Switching tabs changes only addTab. Text typed on the other tab is kept
                    // until closeForms runs, and only the fields of the tab open at confirm are
                    // sent.
                    TwoTabs(
                        left = stringResource(id = R.string.single),
                        right = stringResource(id = R.string.batch),
                        rightSelected = tab == 1,
                        onSelect = { addTab = if (it) 1 else 0 }
                    )
                    // The single tab shows the two name fields. The batch tab shows a prefix and
                    // suffix for each language, then the number range.
                    if (tab == 0) {
                        NameTextField(nameZh, stringResource(R.string.table_name_zh_hint), { nameZh = it }, stringResource(R.string.table_name_zh_label))
                        NameTextField(nameUg, stringResource(R.string.table_name_ug_hint), { nameUg = it }, stringResource(R.string.table_name_ug_label))
                    } else {
                        NameTextField(prefixZh, stringResource(R.string.table_prefix_hint), { prefixZh = it }, stringResource(R.string.table_prefix_zh_label))
                        NameTextField(suffixZh, stringResource(R.string.table_suffix_hint), { suffixZh = it }, stringResource(R.string.table_suffix_zh_label))
                        NameTextField(prefixUg, stringResource(R.string.table_prefix_hint), { prefixUg = it }, stringResource(R.string.table_prefix_ug_label))
                        NameTextField(suffixUg, stringResource(R.string.table_suffix_hint), { suffixUg = it }, stringResource(R.string.table_suffix_ug_label))
                        // KeyboardType.Number only picks the soft keyboard. The value is still
                        // stored and sent as a string.
                        NameTextField(startNumber, stringResource(R.string.start_number_hint), { startNumber = it }, stringResource(R.string.start_number_label), KeyboardType.Number)
                        NameTextField(endNumber, stringResource(R.string.end_number_hint), { endNumber = it }, stringResource(R.string.end_number_label), KeyboardType.Number)
                    }
                    // The usage tip appears under both tabs, below their fields.
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                        text = stringResource(id = R.string.table_usage_tips),
                        color = OkColor.grayLight1,
                        fontSize = 11.sp
                    )
                }
            }

            // UpdateTable receives the original table object together with the edited names. The
            // dialog closes on UpdateTableSuccess and stays open otherwise.
            editingTable?.let { table ->
                NameFormDialog(
                    title = stringResource(id = R.string.edit_table),
                    onDismiss = closeForms,
                    onConfirm = {
                        viewModel.setIntent(TableManagementContract.Intent.UpdateTable(table, nameZh, nameUg))
                    }
                ) {
                    NameTextField(nameZh, stringResource(R.string.table_name_zh_hint), { nameZh = it }, stringResource(R.string.table_name_zh_label))
                    NameTextField(nameUg, stringResource(R.string.table_name_ug_hint), { nameUg = it }, stringResource(R.string.table_name_ug_label))
                }
            }

            // The message names the table in the current language.
            deletingTable?.let { table ->
                ConfirmDeleteDialog(message = stringResource(id = R.string.delete_table_message, table.displayName(state.languageTag)), onDismiss = { deletingTable = null }) {
                    // The confirmation is cleared before the intent is sent, so it closes at once
                    // and no success effect is awaited.
                    deletingTable = null
                    // A table without an id is sent as 0.
                    viewModel.setIntent(TableManagementContract.Intent.DeleteTable(table.id ?: 0))
                }
            }

            // A blank message, such as a thrown error with no message, is replaced by the
            // load-failed string. Closing the dialog resets errorMessage to null.
            errorMessage?.let { ErrorMessageDialog(it.ifBlank { stringResource(R.string.load_table_failed) }) { errorMessage = null } }

            // The full-screen spinner appears only until the first load completes. Later loads
            // keep the grid on screen.
            if (state.isLoading && !state.hasLoaded) {
                FullScreenLoading()
            }
        }
    }
}

/**
 * One table in the grid. Outside sort mode it shows edit and delete actions; in sort mode it
 * follows the finger, and on release it moves to the index of the card under its centre.
 */
@Composable
fun TableCard(
    index: Int,
    table: MerchantTable,
    languageTag: String,
    isSortMode: Boolean,
    gridState: LazyGridState,
    onMoveTable: (Int, Int) -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // Holds how far the finger has moved the card from its laid-out slot, in pixels. Any non-zero
    // value lifts the card with zIndex 1 and shifts it through graphicsLayer.
    var dragOffset by remember { mutableStateOf(Offset.Zero) }
    // The pointerInput below restarts only when isSortMode changes. These updated states let its
    // running handlers read the card's latest index and callback after the list has been reordered
    // underneath them.
    val currentIndex by rememberUpdatedState(index)
    val currentOnMove by rememberUpdatedState(onMoveTable)
    // onDrag is not a suspend callback, so grid scrolls are launched in this composition-bound
    // scope.
    val scope = rememberCoroutineScope()
    // graphicsLayer moves only the drawing, not the layout. The grid's layout info still reports
    // the card's original slot, which is why onDragEnd adds dragOffset to that slot's centre.
    Column(
        modifier = Modifier
            .zIndex(if (dragOffset != Offset.Zero) 1f else 0f)
            .graphicsLayer {
                translationX = dragOffset.x
                translationY = dragOffset.y
            }
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (isSortMode) OkColor.grayLight4 else OkColor.white)
            .pointerInput(isSortMode) {
                // Outside sort mode no drag detector runs, so taps reach the edit and delete
                // actions.
                if (!isSortMode) return@pointerInput
                detectDragGestures(
                    onDragEnd = {
                        val info = gridState.layoutInfo.visibleItemsInfo
                        info.firstOrNull { it.index == currentIndex }?.let { item ->
                            val cx = item.offset.x + item.size.width / 2 + dragOffset.x
                            // For example, a card at offset (0, 200) of size 100×80 dragged by
                            // (130, 10) has its centre at (180, 250). A visible card at x 112 and
                            // width 100 contains x = 180 and becomes the target.
                            val cy = item.offset.y + item.size.height / 2 + dragOffset.y
                            // Only visible items are tested. A centre that lands in the 12dp gap
                            // between cards, or outside them, gives no target and no move.
                            val target = info.firstOrNull {
                                cx >= it.offset.x && cx < it.offset.x + it.size.width &&
                                    cy >= it.offset.y && cy < it.offset.y + it.size.height
                            }?.index
                            // A move is sent only to a different index. The offset resets after
                            // every release, so the card snaps back into whatever slot the updated
                            // list gives it.
                            if (target != null && target != currentIndex) currentOnMove(currentIndex, target)
                        }
                        dragOffset = Offset.Zero
                    },
                    onDragCancel = { dragOffset = Offset.Zero },
                    onDrag = { change, amount ->
                        change.consume()
                        dragOffset += amount
                        // Scrolls the grid while the card is dragged past its top or bottom edge.
                        val layout = gridState.layoutInfo
                        layout.visibleItemsInfo.firstOrNull { it.index == currentIndex }?.let { item ->
                            val top = item.offset.y + dragOffset.y
                            // The card's dragged edges are compared with the viewport. For
                            // example, with the viewport running from 0 to 1000, a top of -30
                            // gives -30, and a bottom of 1040 gives 40.
                            val bottom = top + item.size.height
                            val over = when {
                                top < layout.viewportStartOffset -> top - layout.viewportStartOffset
                                bottom > layout.viewportEndOffset -> bottom - layout.viewportEndOffset
                                else -> 0f
                            }
                            // While the card stays past an edge, every drag event launches another
                            // scrollGridBy call with the current overshoot.
                            if (over != 0f) scope.launch { scrollGridBy(gridState, over) }
                        }
                    }
                )
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The name follows the state's language tag and is cut to one centred line.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp, vertical = 16.dp),
            text = table.displayName(languageTag),
            color = OkColor.black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        // A 1dp divider separates the name from the action row.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(OkColor.grayLight4)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In sort mode the actions give way to a handle icon. The drag detector sits on the
            // whole card, not only on the handle.
            if (isSortMode) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_sort_handle),
                    contentDescription = stringResource(id = R.string.drag_sort),
                    modifier = Modifier
                        .weight(1f)
                        .size(18.dp),
                    tint = OkColor.grayLight1
                )
            } else {
                // Edit and delete split the 36dp row into two equal halves.
                SmallIconAction(R.drawable.ic_edit, stringResource(id = R.string.edit), onEditClick, Modifier.weight(1f))
                SmallIconAction(R.drawable.ic_trash, stringResource(id = R.string.delete), onDeleteClick, Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun SmallIconAction(iconRes: Int, description: String, onClick: () -> Unit, modifier: Modifier) {
    // fillMaxSize inside the weighted slot makes the whole half of the row the tap target, not
    // just the 16dp icon.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = description,
            modifier = Modifier.size(16.dp),
            tint = OkColor.grayLight2
        )
    }
}

/**
 * White header like the area list's: back on the left, centred title with an optional second
 * line, and on the right the sort icon, or the save-sort text while sort mode is on.
 */
@Composable
internal fun SortableTopBar(
    title: String,
    subtitle: String?,
    isSortMode: Boolean,
    showSort: Boolean,
    onBack: () -> Unit,
    onSortClick: () -> Unit,
    onSaveSort: () -> Unit
) {
    // statusBarsPadding comes before height, so the bar is 88dp tall below the status bar. The
    // clip before background rounds only the bottom corners.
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
        // The left slot is 64×44dp, matching the right slot, which keeps the title centred between
        // them.
        Box(
            modifier = Modifier
                .size(width = 64.dp, height = 44.dp)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.CenterStart
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_back),
                contentDescription = stringResource(id = R.string.back),
                modifier = Modifier
                    .padding(start = 10.dp)
                    .size(24.dp),
                tint = OkColor.black
            )
        }
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = title,
                color = OkColor.black,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            // A null or blank subtitle leaves the title alone on its line.
            if (!subtitle.isNullOrBlank()) {
                Text(text = subtitle, color = OkColor.grayLight1, fontSize = 13.sp, textAlign = TextAlign.Center)
            }
        }
        // In sort mode the slot is clickable and saves, whatever showSort is. Outside sort mode it
        // is clickable only when showSort is true. When neither holds it stays empty but keeps its
        // width, so the title does not shift.
        Box(
            modifier = Modifier
                .size(width = 64.dp, height = 44.dp)
                .clickable(enabled = showSort || isSortMode, onClick = if (isSortMode) onSaveSort else onSortClick),
            contentAlignment = Alignment.Center
        ) {
            if (isSortMode) {
                Text(text = stringResource(id = R.string.save_sort), color = OkColor.carrot, fontSize = 14.sp)
            } else if (showSort) {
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

/** "Confirm delete" with the given message; delete runs `onConfirm`, cancel or outside runs `onDismiss`. */
@Composable
internal fun ConfirmDeleteDialog(message: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Maps the delete and cancel labels onto SimpleDialog's positive and negative buttons. Outside
    // dismissal goes to onDismiss as well.
    SimpleDialog(
        title = stringResource(id = R.string.confirm_delete),
        message = message,
        positiveText = stringResource(id = R.string.delete),
        negativeText = stringResource(id = R.string.cancel),
        onDismissRequest = onDismiss,
        onPositiveButtonClick = onConfirm
    )
}

/** A hint with one button that shows an error message until it is closed. */
@Composable
internal fun ErrorMessageDialog(message: String, onClose: () -> Unit) {
    // The dismiss request and the single button both call onClose, so every way out clears the
    // caller's message.
    SimpleDialog(
        title = stringResource(id = R.string.hint),
        message = message,
        isMessageDialog = true,
        onDismissRequest = onClose,
        onPositiveButtonClick = onClose
    )
}

/** Centred faded icon and message for a loaded but empty list. */
@Composable
internal fun ManagementEmptyState(iconRes: Int, text: String, modifier: Modifier = Modifier) {
    // Sits 58dp below the top bar. The caller's modifier comes first, so a weight passed in still
    // applies.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 58.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.size(60.dp),
            tint = OkColor.grayLight3
        )
        Text(modifier = Modifier.padding(top = 18.dp), text = text, color = OkColor.grayLight2, fontSize = 14.sp)
    }
}

/** The gradient pill button of the area list, with the given text. */
@Composable
internal fun GradientAddButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clipping comes before the background and the click, so both the gradient and the ripple
    // follow the pill shape. The 40dp padding comes last and only widens the text area.
    Box(
        modifier = modifier
            .height(52.dp)
            .clip(RoundedCornerShape(26.dp))
            .background(Brush.horizontalGradient(listOf(Color(0xFFFFCC00), Color(0xFFFF7A00))))
            .clickable(onClick = onClick)
            .padding(horizontal = 40.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = OkColor.white, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}

/** Two equal tabs; the selected one is white on carrot. */
@Composable
internal fun TwoTabs(left: String, right: String, rightSelected: Boolean, onSelect: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(OkColor.grayLight5)
    ) {
        // Each label is paired with whether it is the right tab. For example, with rightSelected
        // false the left tab is drawn carrot, and tapping the right one calls onSelect(true).
        listOf(left to false, right to true).forEach { (text, isRight) ->
            val selected = isRight == rightSelected
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(if (selected) OkColor.carrot else Color.Transparent)
                    .clickable { onSelect(isRight) },
                contentAlignment = Alignment.Center
            ) {
                Text(text = text, color = if (selected) OkColor.white else OkColor.grayDark1, fontSize = 14.sp)
            }
        }
    }
}

/**
 * Overlay form in the style of the area dialog: dimmed backdrop, white card with a title, the
 * given fields, and cancel / confirm. Confirm does not close it; the caller does on success.
 */
@Composable
internal fun NameFormDialog(
    title: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    extraAction: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Tapping the dimmed backdrop dismisses the form, the same as the cancel button.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.46f))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // The card is clipped and filled before verticalScroll, so the scrolled content stays
        // inside the rounded white shape. The empty clickable with no indication takes taps on the
        // card, so they never reach the backdrop's dismiss.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(OkColor.white)
                // The batch form is taller than a small screen, so the card scrolls.
                .verticalScroll(rememberScrollState())
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                modifier = Modifier.padding(top = 18.dp),
                text = title,
                color = OkColor.black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            // The caller's fields run in this ColumnScope, so they get the same 12dp spacing as
            // the title and divider.
            content()
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(OkColor.grayLight4)
            )
            Row(modifier = Modifier.fillMaxWidth().height(52.dp)) {
                // When extraAction is given it takes a third equal-width slot left of cancel. Both
                // dialogs on this screen leave it null.
                extraAction?.let { Box(Modifier.weight(1f).height(52.dp), contentAlignment = Alignment.Center) { it() } }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp)
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = stringResource(id = R.string.cancel), color = OkColor.grayLight2, fontSize = 14.sp)
                }
                // A 1dp vertical divider between cancel and confirm.
                Box(modifier = Modifier.width(1.dp).height(52.dp).background(OkColor.grayLight4))
                // Confirm only calls onConfirm and leaves the dialog open. Closing is up to the
                // caller.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp)
                        .clickable(onClick = onConfirm),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = stringResource(id = R.string.confirm), color = OkColor.carrot, fontSize = 14.sp)
                }
            }
        }
    }
}

/** Single-line outlined field like the area dialog's, with an optional label. */
@Composable
internal fun NameTextField(
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // The label composable is created only when a label is given. singleLine keeps each field to
    // one line, and the keyboard type only chooses the soft keyboard.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        label = if (label != null) { { Text(text = label, fontSize = 12.sp) } } else null,
        placeholder = { Text(text = placeholder, color = OkColor.grayLight1, fontSize = 14.sp) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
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
