/*
 * Renders the order and dish remarks, one type at a time under two tabs, with add, edit, delete
 * and drag-to-sort, driven by RemarkManagementViewModel from Koin. Tapping a remark opens its edit
 * dialog, which also offers delete behind a confirmation. Dialog visibility and form text live in
 * remembered variables here; the add and edit dialogs close when their success side effect
 * arrives, and errors open a message dialog. The bar, dialog and fields are TableManagementScreen's.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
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
import cn.com.garmerio.psr_boss_assistant.data.Remark
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.RemarkManagementContract
import cn.com.garmerio.psr_boss_assistant.vm.RemarkManagementViewModel
import cn.com.garmerio.psr_boss_assistant.vm.RemarkType

import com.blankj.utilcode.util.LogUtils

@Composable
fun RemarkManagementScreen(
    onBack: () -> Unit = { MainNav.back() },
    viewModel: RemarkManagementViewModel = koinViewModel()
) {
    // Orbit's collectAsState takes a lifecycle state to collect in, and here that state is read
    // from the owner's lifecycle at this recomposition.
    val lifecycleOwner = LocalLifecycleOwner.current
    val state by viewModel.collectAsState(lifecycleOwner.lifecycle.currentStateAsState().value)
    // This list state is shared with every RemarkRow, which reads its visible item geometry to
    // find drop targets and to scroll the list during a drag.
    val listState = rememberLazyListState()
    // A non-null value shows the error dialog. An empty string still shows it, with the fallback
    // text chosen further down.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Null hides the form; a remark with id 0 means add, any other id means edit.
    var editingRemark by remember { mutableStateOf<Remark?>(null) }
    // A non-null value shows the delete confirmation for that remark, drawn above the edit form.
    var deletingRemark by remember { mutableStateOf<Remark?>(null) }
    // These two fields hold the form text while a dialog is open and are what the create and
    // update intents send.
    var nameZh by remember { mutableStateOf("") }
    var nameUg by remember { mutableStateOf("") }
    // Seeds both fields from the remark, turning null names into empty text, so a fresh Remark()
    // opens a blank add form.
    val openForm = { remark: Remark ->
        editingRemark = remark
        nameZh = remark.name_zh.orEmpty()
        nameUg = remark.name_ug.orEmpty()
    }

    // Runs once each time this screen enters composition, so returning to the route reloads the
    // remarks.
    LaunchedEffect(Unit) {
        viewModel.setIntent(RemarkManagementContract.Intent.LoadRemarks)
    }

    // Only create and update success close the form. Delete closes its dialogs itself before
    // sending its intent.
    viewModel.collectSideEffect {
        when (it) {
            is RemarkManagementContract.SideEffect.ShowError -> {
                // The whole throwable goes to the log, while only its message reaches the dialog.
                LogUtils.e("RemarkManagementScreen", it.error)
                // A throwable with no message becomes an empty string rather than null, so the
                // dialog still opens.
                errorMessage = it.error.message.orEmpty()
            }
            // The form stays open until one of these arrives, so a failed save keeps the typed
            // names under the error dialog.
            RemarkManagementContract.SideEffect.CreateRemarkSuccess,
            RemarkManagementContract.SideEffect.UpdateRemarkSuccess -> { editingRemark = null }
        }
    }

    // Only intercepts system back while sorting. Outside sort mode, back falls through to the
    // default handling.
    BackHandler(enabled = state.isSortMode) {
        viewModel.setIntent(RemarkManagementContract.Intent.ExitSortMode)
    }

    // Everything inside is laid out left to right, whatever the locale's direction, so the top
    // bar, the tabs and each row's name-then-icon order keep the same positions. The row drag code
    // also measures offsets directly.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(OkColor.grayLight5)
        ) {
            // This one list feeds the sort button's visibility, the empty check and the
            // LazyColumn, so all three agree within a composition.
            val remarks = state.getCurrentRemarks()
            Column(modifier = Modifier.fillMaxSize()) {
                // The sort button needs at least two remarks. In sort mode, back leaves sort mode
                // instead of calling onBack.
                SortableTopBar(
                    title = stringResource(id = R.string.remark_settings_title),
                    subtitle = null,
                    isSortMode = state.isSortMode,
                    showSort = remarks.size > 1,
                    onBack = {
                        if (state.isSortMode) viewModel.setIntent(RemarkManagementContract.Intent.ExitSortMode)
                        else onBack()
                    },
                    onSortClick = { viewModel.setIntent(RemarkManagementContract.Intent.EnterSortMode) },
                    onSaveSort = { viewModel.setIntent(RemarkManagementContract.Intent.SaveRemarkSort) }
                )
                // The tab row sits between the bar and the list with 12dp above and below.
                Box(modifier = Modifier.padding(vertical = 12.dp)) {
                    // TwoTabs reports true for the right tab, which maps to Food, and false for
                    // Order.
                    TwoTabs(
                        left = stringResource(id = R.string.order_remark),
                        right = stringResource(id = R.string.food_remark),
                        rightSelected = state.selectedType == RemarkType.Food,
                        onSelect = {
                            viewModel.setIntent(
                                RemarkManagementContract.Intent.SelectType(if (it) RemarkType.Food else RemarkType.Order)
                            )
                        }
                    )
                }

                // The empty message waits for hasLoaded, so during the first load an empty list is
                // shown with the loading overlay instead.
                if (state.hasLoaded && remarks.isEmpty()) {
                    ManagementEmptyState(
                        iconRes = R.drawable.ic_remark,
                        text = stringResource(id = R.string.empty_remark),
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    // The row content is built once per recomposition from the current remarks and
                    // callbacks, then invoked for each index.
                    val itemContent = RemarkListItemContent(
                        remarks,
                        state.languageTag,
                        state.isSortMode,
                        listState,
                        { from, to -> viewModel.setIntent(RemarkManagementContract.Intent.MoveRemark(from, to)) },
                        openForm
                    )
                    // The 112dp bottom padding lets the last rows scroll up past the floating add
                    // button.
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 112.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The key lambda hands each remark's id to RemarkListItemKeyFunction.
                        items(
                            count = remarks.size,
                            key = RemarkListItemKeyFunction({ _, remark -> remark.id }, remarks),
                            contentType = RemarkListItemTypeFunction(remarks)
                        ) { index -> itemContent(this, index) }
                    }
                }
            }

            // The add button is removed in sort mode, so no form can open while rows are being
            // dragged.
            if (!state.isSortMode) {
                GradientAddButton(
                    text = stringResource(id = R.string.add_remark),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 24.dp)
                        .zIndex(2f),
                    onClick = { openForm(Remark()) }
                )
            }

            // An id above zero means an edit, so the dialog uses the edit title, sends
            // UpdateRemark and offers delete.
            editingRemark?.let { remark ->
                val isEdit = remark.id > 0
                NameFormDialog(
                    title = stringResource(id = if (isEdit) R.string.edit_remark else R.string.add_remark_title),
                    onDismiss = { editingRemark = null },
                    onConfirm = {
                        viewModel.setIntent(
                            if (isEdit) RemarkManagementContract.Intent.UpdateRemark(state.selectedType, remark, nameZh, nameUg)
                            else RemarkManagementContract.Intent.CreateRemark(state.selectedType, nameZh, nameUg)
                        )
                    },
                    extraAction = if (isEdit) {
                        {
                            // Tapping delete only sets deletingRemark. The confirmation is
                            // composed later in this Box, so it draws over the form.
                            Text(
                                modifier = Modifier.clickable { deletingRemark = remark },
                                text = stringResource(id = R.string.delete),
                                color = OkColor.redLight,
                                fontSize = 14.sp
                            )
                        }
                    } else null
                ) {
                    // The fields write straight into the remembered text, which openForm seeded
                    // when the dialog opened.
                    NameTextField(nameZh, stringResource(R.string.remark_name_zh_hint), { nameZh = it })
                    NameTextField(nameUg, stringResource(R.string.remark_name_ug_hint), { nameUg = it })
                }
            }

            // The confirm button clears both dialogs first, then asks for deletion under the
            // currently selected type.
            deletingRemark?.let { remark ->
                ConfirmDeleteDialog(message = stringResource(id = R.string.delete_remark_message, remark.displayName(state.languageTag)), onDismiss = { deletingRemark = null }) {
                    deletingRemark = null
                    editingRemark = null
                    viewModel.setIntent(RemarkManagementContract.Intent.DeleteRemark(state.selectedType, remark.id))
                }
            }

            // Any blank message, whatever its cause, shows the load-failed text.
            errorMessage?.let { ErrorMessageDialog(it.ifBlank { stringResource(R.string.load_remark_failed) }) { errorMessage = null } }

            // The full-screen loader covers only the first load. Later loads keep the list visible
            // once hasLoaded is true.
            if (state.isLoading && !state.hasLoaded) {
                FullScreenLoading()
            }
        }
    }
}

/**
 * One remark row. A tap opens it for editing; in sort mode the row follows a vertical drag instead,
 * and on release it moves to the index of the row under its centre.
 */
@Composable
fun RemarkRow(
    index: Int,
    remark: Remark,
    languageTag: String,
    isSortMode: Boolean,
    listState: LazyListState,
    onMoveRemark: (Int, Int) -> Unit,
    onRemarkClick: (Remark) -> Unit
) {
    // This is the row's pixel offset from its laid-out place during a drag. Any nonzero value also
    // raises its zIndex so it draws over its neighbours.
    var dragY by remember { mutableFloatStateOf(0f) }
    // pointerInput restarts only when isSortMode changes, so these updated states let the running
    // gesture read the latest index and move callback.
    val currentIndex by rememberUpdatedState(index)
    val currentOnMove by rememberUpdatedState(onMoveRemark)
    // This scope runs the auto-scroll launched from inside drag events.
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .zIndex(if (dragY != 0f) 1f else 0f)
            .graphicsLayer { translationY = dragY }
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (isSortMode) OkColor.grayLight4 else OkColor.white)
            .clickable(enabled = !isSortMode) { onRemarkClick(remark) }
            .pointerInput(isSortMode) {
                // Outside sort mode no drag detector is installed, so taps reach the clickable.
                if (!isSortMode) return@pointerInput
                // If the dragged row is no longer among the visible items on release, nothing
                // moves, but dragY still resets.
                detectDragGestures(
                    onDragEnd = {
                        val info = listState.layoutInfo.visibleItemsInfo
                        info.firstOrNull { it.index == currentIndex }?.let { item ->
                            val center = item.offset + item.size / 2 + dragY
                            // The target is the visible row whose span holds the dragged centre.
                            // For example, with 56dp rows spaced 10 apart, row 2 at offset 132
                            // dragged by -80 has its centre at 80, inside row 1's span from 66 to
                            // 122, so MoveRemark(2, 1) is sent. A centre landing in a gap between
                            // rows finds no target.
                            val target = info.firstOrNull { center >= it.offset && center < it.offset + it.size }?.index
                            if (target != null && target != currentIndex) currentOnMove(currentIndex, target)
                        }
                        dragY = 0f
                    },
                    onDragCancel = { dragY = 0f },
                    onDrag = { change, amount ->
                        change.consume()
                        dragY += amount.y
                        // Scrolls the list while the row is dragged past its top or bottom edge.
                        val layout = listState.layoutInfo
                        layout.visibleItemsInfo.firstOrNull { it.index == currentIndex }?.let { item ->
                            val top = item.offset + dragY
                            // The overshoot is negative when the row's top is above the viewport
                            // start and positive when its bottom is past the viewport end. For
                            // example, with the end at 800, a top of 770 and a size of 56, the
                            // overshoot is 26.
                            val over = when {
                                top < layout.viewportStartOffset -> top - layout.viewportStartOffset
                                top + item.size > layout.viewportEndOffset -> top + item.size - layout.viewportEndOffset
                                else -> 0f
                            }
                            // A new scroll coroutine is launched for each drag event while the row
                            // stays past an edge.
                            if (over != 0f) scope.launch { scrollRemarkListBy(listState, over) }
                        }
                    }
                )
            }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The name takes all width left over by the icon and uses displayName with the state's
        // language tag.
        Text(
            modifier = Modifier.weight(1f),
            text = remark.displayName(languageTag),
            color = OkColor.black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        // In sort mode the edit icon becomes a drag handle, with a matching content description.
        Icon(
            painter = painterResource(id = if (isSortMode) R.drawable.ic_sort_handle else R.drawable.ic_edit),
            contentDescription = stringResource(id = if (isSortMode) R.string.drag_sort else R.string.edit),
            modifier = Modifier.size(18.dp),
            tint = OkColor.grayLight1
        )
    }
}
