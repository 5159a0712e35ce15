/*
 * Renders the dish category screen: the categories in their stored order, driven by the Orbit
 * CategoryManagementViewModel from Koin. The add button and a tap on a row open the add/edit
 * dialog (Chinese and Uyghur names), whose edit form also offers deletion after a confirmation.
 * The sort icon switches to sort mode, where rows are dragged by their handle; the top bar saves
 * the order, while leaving sort mode (back) drops the moves by reloading the list. The dialog
 * closes only on the matching success side effect, and errors open a message dialog.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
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
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.CategoryManagementContract
import cn.com.garmerio.psr_boss_assistant.vm.CategoryManagementViewModel

import com.blankj.utilcode.util.LogUtils

/**
 * Top-level screen. Dialog targets and the two name buffers live here, so the view model only
 * sees names when the dialog is confirmed.
 */
@Composable
fun CategoryManagementScreen(
    onBack: () -> Unit = { MainNav.back() },
    viewModel: CategoryManagementViewModel = koinViewModel()
) {
    // The state is collected with the owner's current lifecycle state passed as the minimum; that
    // value is itself Compose state, so a lifecycle change recomposes.
    val lifecycleOwner = LocalLifecycleOwner.current
    val state by viewModel.collectAsState(lifecycleOwner.lifecycle.currentStateAsState().value)
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // A blank FoodCategory means add mode; one with an id means edit mode; null hides the dialog.
    var editingCategory by remember { mutableStateOf<FoodCategory?>(null) }
    // Non-null opens the delete confirmation for that category; it is set only from the edit
    // form's delete action.
    var deletingCategory by remember { mutableStateOf<FoodCategory?>(null) }
    // The two name buffers are seeded when the form opens (the category's names on edit, empty on
    // add), change with each keystroke, and are read only on confirm.
    var nameZh by remember { mutableStateOf("") }
    var nameUg by remember { mutableStateOf("") }
    // Shared with every row so the drag handle can read the list layout and scroll it.
    val listState = rememberLazyListState()

    // Runs once each time the screen enters composition; this screen also reloads when sort mode
    // is left.
    LaunchedEffect(Unit) {
        viewModel.setIntent(CategoryManagementContract.Intent.LoadCategories)
    }

    viewModel.collectSideEffect {
        when (it) {
            is CategoryManagementContract.SideEffect.ShowError -> {
                // The whole throwable is logged, while only its message reaches the dialog.
                LogUtils.e("CategoryManagementScreen", it.error)
                errorMessage = it.error.message.orEmpty()
            }
            // The form closes only on success, so after a failed create or update it stays open
            // with the typed names; the buffers are not cleared here because each open seeds them
            // again.
            CategoryManagementContract.SideEffect.CreateCategorySuccess,
            CategoryManagementContract.SideEffect.UpdateCategorySuccess -> {
                editingCategory = null
            }
        }
    }

    // Leaving sort mode without saving reloads the stored order, which undoes the moves.
    val exitSortMode: () -> Unit = {
        viewModel.setIntent(CategoryManagementContract.Intent.ExitSortMode)
        viewModel.setIntent(CategoryManagementContract.Intent.LoadCategories)
    }
    // System back is taken over only while sorting, and then leaves sort mode the same way as the
    // top bar's back arrow.
    BackHandler(enabled = state.isSortMode, onBack = exitSortMode)

    // Left-to-right is forced whatever the locale's direction, so the list, handles and button
    // keep their places.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(OkColor.grayLight5)
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // The sort icon is offered only with two or more categories, since one row has
                // nothing to reorder; in sort mode the back arrow drops the moves through
                // exitSortMode instead of leaving the screen.
                SortableTopBar(
                    title = stringResource(id = if (state.isSortMode) R.string.drag_sort else R.string.category_management_title),
                    subtitle = null,
                    isSortMode = state.isSortMode,
                    showSort = state.categories.size > 1,
                    onBack = if (state.isSortMode) exitSortMode else onBack,
                    onSortClick = { viewModel.setIntent(CategoryManagementContract.Intent.EnterSortMode) },
                    onSaveSort = { viewModel.setIntent(CategoryManagementContract.Intent.SaveCategorySort) }
                )

                val categories = state.categories
                // The 112dp bottom padding lets the last row scroll clear of the floating add
                // button.
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(top = 16.dp, bottom = 112.dp)
                ) {
                    // Rows are keyed by category id, which must be unique in the list. A move
                    // looks up the category's current index in this composition's list, so
                    // dragging the third row down one place sends MoveCategory(2, 3). A tap seeds
                    // the name buffers with that category's names and opens the edit form.
                    items(
                        count = categories.size,
                        key = CategoryListItemKey({ _, category -> (category as FoodCategory).id }, categories),
                        contentType = CategoryListDefaultContentType(categories)
                    ) { index ->
                        CategoryListItemContent(
                            items = categories,
                            languageTag = state.languageTag,
                            isSortMode = state.isSortMode,
                            listState = listState,
                            onMoveCategory = { toIndex, category ->
                                viewModel.setIntent(
                                    CategoryManagementContract.Intent.MoveCategory(categories.indexOf(category), toIndex)
                                )
                            },
                            onCategoryClick = {
                                editingCategory = it
                                nameZh = it.name_zh
                                nameUg = it.name_ug
                            }
                        )(this, index)
                    }
                }
            }

            // The add button is removed in sort mode, so no form can open while rows are being
            // moved.
            if (!state.isSortMode) {
                // A tap opens the form with a fresh FoodCategory and empty names; whether the form
                // is add or edit is then decided by id > 0 below.
                GradientAddButton(
                    text = stringResource(id = R.string.add_category),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 24.dp)
                        .zIndex(2f),
                    onClick = {
                        editingCategory = FoodCategory()
                        nameZh = ""
                        nameUg = ""
                    }
                )
            }

            // Confirm sends Update, carrying the original category with the new names, when the id
            // is positive, and Create otherwise; the form stays open until the success side
            // effect. Delete swaps this form for the confirmation dialog without sending anything
            // yet.
            editingCategory?.let { category ->
                AddOrEditCategoryDialog(
                    isEdit = category.id > 0,
                    nameZh = nameZh,
                    nameUg = nameUg,
                    onNameZhChange = { nameZh = it },
                    onNameUgChange = { nameUg = it },
                    onDismiss = { editingCategory = null },
                    onDelete = {
                        editingCategory = null
                        deletingCategory = category
                    },
                    onConfirm = {
                        viewModel.setIntent(
                            if (category.id > 0) CategoryManagementContract.Intent.UpdateCategory(category, nameZh, nameUg)
                            else CategoryManagementContract.Intent.CreateCategory(nameZh, nameUg)
                        )
                    }
                )
            }

            // The confirmation names the category through its displayName for the current language
            // tag.
            deletingCategory?.let { category ->
                ConfirmDeleteDialog(message = stringResource(id = R.string.delete_category_message, category.displayName(state.languageTag)), onDismiss = { deletingCategory = null }) {
                    // The dialog is closed before the intent is sent, so it goes away at once
                    // whatever the result; a failure shows only through ShowError.
                    deletingCategory = null
                    viewModel.setIntent(CategoryManagementContract.Intent.DeleteCategory(category.id))
                }
            }

            // A blank message is replaced by the load-failed text; dismissing sets errorMessage
            // back to null.
            errorMessage?.let { ErrorMessageDialog(it.ifBlank { stringResource(R.string.load_category_failed) }) { errorMessage = null } }

            // The full-screen spinner shows only while loading and hasLoaded is still false, so a
            // reload after hasLoaded is set, such as the one after leaving sort mode, keeps the
            // list visible.
            if (state.isLoading && !state.hasLoaded) {
                FullScreenLoading()
            }
        }
    }
}

/**
 * One category: its name and dish count; tapped to edit, or dragged by its handle in sort mode.
 * A move reports the target index and the category, so the caller finds the current index.
 */
@Composable
internal fun CategoryRow(
    index: Int,
    category: FoodCategory,
    languageTag: String,
    isSortMode: Boolean,
    listState: LazyListState,
    onMoveCategory: (Int, FoodCategory) -> Unit,
    onCategoryClick: () -> Unit
) {
    // Each row keeps its own drag offset; it is applied through graphicsLayer translationY, so
    // following the finger redraws the row without laying the list out again.
    val dragOffset = remember { mutableFloatStateOf(0f) }
    // The move callback reads currentCategory when it fires, so it reports the category this row
    // shows now even if the row was recomposed with another item during a drag.
    val currentCategory by rememberUpdatedState(category)
    // The offset is applied before clipping and background, so the whole card moves; taps open the
    // editor only outside sort mode, which keeps a drag from also opening the form.
    Row(
        modifier = Modifier
            .graphicsLayer { translationY = dragOffset.floatValue }
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(OkColor.white)
            .then(if (isSortMode) Modifier else Modifier.clickable(onClick = onCategoryClick))
            .padding(start = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier.weight(1f),
            text = category.displayName(languageTag),
            color = OkColor.black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        // The trailing count is the number of entries in category.foods.
        Text(
            modifier = Modifier.padding(horizontal = 8.dp),
            text = category.foods.size.toString(),
            color = OkColor.grayLight1,
            fontSize = 14.sp
        )
        if (isSortMode) {
            // The 48dp handle with 12dp inner padding draws a 24dp icon inside a larger touch
            // area. dragToSort's from-index is ignored: only the target index goes up, paired with
            // the category.
            Icon(
                painter = painterResource(id = R.drawable.ic_sort_handle),
                contentDescription = stringResource(id = R.string.drag_sort),
                modifier = Modifier
                    .size(48.dp)
                    .dragToSort(index, listState, dragOffset, { _, to -> onMoveCategory(to, currentCategory) }) {
                        // Called when the drag passes the top or bottom of the visible list, with
                        // the drag's vertical amount.
                        listState.scrollCategoryRow(it)
                    }
                    .padding(12.dp),
                tint = OkColor.grayLight1
            )
        } else {
            // Outside sort mode the edit icon is only a hint; the tap target is the whole row.
            Icon(
                painter = painterResource(id = R.drawable.ic_edit),
                contentDescription = stringResource(id = R.string.edit),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .size(16.dp),
                tint = OkColor.grayLight2
            )
        }
    }
}

/**
 * Add/edit form for the two names. Validation is the view model's; the edit form also offers
 * deletion, which closes the form and asks for confirmation.
 */
@Composable
private fun AddOrEditCategoryDialog(
    isEdit: Boolean,
    nameZh: String,
    nameUg: String,
    onNameZhChange: (String) -> Unit,
    onNameUgChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onDelete: () -> Unit,
    onConfirm: () -> Unit
) {
    // The delete action exists only in the edit form; the add form passes null for extraAction.
    // Confirming does not close the form here.
    NameFormDialog(
        title = stringResource(id = if (isEdit) R.string.edit_category else R.string.add_category_title),
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        extraAction = if (isEdit) {
            { Text(modifier = Modifier.clickable(onClick = onDelete), text = stringResource(id = R.string.delete), color = OkColor.redLight, fontSize = 14.sp) }
        } else null
    ) {
        // Both fields are controlled: they show the screen's buffers and report each change back
        // through the callbacks.
        NameTextField(nameZh, stringResource(id = R.string.category_name_zh_hint), onNameZhChange)
        NameTextField(nameUg, stringResource(id = R.string.category_name_ug_hint), onNameUgChange)
    }
}
