/*
 * Renders the dish management screen: a category sidebar on the left and the chosen category's
 * dishes on the right, driven by the Orbit DishManagementViewModel from Koin. A dish card is
 * swiped towards the start to disable or enable it and towards the end to delete it (after a
 * confirmation); a tap opens the dish editor, or the combination editor for a combo. The sort
 * icon switches to sort mode, where each card is dragged by its handle and the top bar saves the
 * order. Two buttons at the bottom open the dish and combination creation routes. Errors arrive as
 * ShowError side effects and open a message dialog; a full-screen spinner covers the first load.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.Food
import cn.com.garmerio.psr_boss_assistant.data.displayName
import cn.com.garmerio.psr_boss_assistant.data.formattedPrice
import cn.com.garmerio.psr_boss_assistant.data.hasOptions
import cn.com.garmerio.psr_boss_assistant.data.hasSpecs
import cn.com.garmerio.psr_boss_assistant.data.isCombo
import cn.com.garmerio.psr_boss_assistant.data.isEnabled
import cn.com.garmerio.psr_boss_assistant.ui.components.FullScreenLoading
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily
import cn.com.garmerio.psr_boss_assistant.vm.DishManagementContract
import cn.com.garmerio.psr_boss_assistant.vm.DishManagementViewModel

import com.blankj.utilcode.util.LogUtils

/**
 * Top-level screen. Dialog targets and the error text live here; everything else comes from the
 * view model's state.
 */
@Composable
fun DishManagementScreen(
    onBack: () -> Unit = { MainNav.back() },
    viewModel: DishManagementViewModel = koinViewModel()
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val state by viewModel.collectAsState(lifecycleOwner.lifecycle.currentStateAsState().value)
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var deletingFood by remember { mutableStateOf<Food?>(null) }
    val listState = rememberLazyListState()

    // Reloads each time the screen enters composition, so edits made on the dish editor show up
    // on return.
    LaunchedEffect(Unit) {
        viewModel.setIntent(DishManagementContract.Intent.LoadCategoriesWithFoods)
    }

    viewModel.collectSideEffect {
        when (it) {
            is DishManagementContract.SideEffect.ShowError -> {
                LogUtils.e("DishManagementScreen", it.error)
                errorMessage = it.error.message.orEmpty()
            }
        }
    }

    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(OkColor.grayLight5)
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                SortableTopBar(
                    title = stringResource(id = if (state.isSortMode) R.string.drag_sort else R.string.dish_management_title),
                    subtitle = null,
                    isSortMode = state.isSortMode,
                    showSort = state.foods.size > 1,
                    onBack = onBack,
                    onSortClick = { viewModel.setIntent(DishManagementContract.Intent.EnterSortMode) },
                    onSaveSort = { viewModel.setIntent(DishManagementContract.Intent.SaveFoodSort) }
                )
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                ) {
                    val categories = state.categories
                    LazyColumn(
                        modifier = Modifier
                            .width(96.dp)
                            .fillMaxHeight()
                            .padding(top = 12.dp)
                    ) {
                        items(
                            count = categories.size,
                            key = CategorySidebarItemKey({ _, category -> category.id }, categories),
                            contentType = CategorySidebarContentType(categories)
                        ) { index ->
                            CategorySidebarItemContent(
                                items = categories,
                                activeCategoryIndex = state.activeCategoryIndex,
                                onCategorySelected = {
                                    viewModel.setIntent(DishManagementContract.Intent.SelectCategory(it))
                                },
                                languageTag = state.languageTag
                            )(this, index)
                        }
                    }

                    val foods = state.foods
                    // The bottom padding lets the last card scroll clear of the floating buttons.
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .padding(horizontal = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        contentPadding = PaddingValues(top = 12.dp, bottom = 112.dp)
                    ) {
                        items(
                            count = foods.size,
                            key = DishListItemKey({ _, food -> food.id }, foods),
                            contentType = DishListContentType(foods)
                        ) { index ->
                            DishListItemContent(
                                items = foods,
                                isSortMode = state.isSortMode,
                                languageTag = state.languageTag,
                                listState = listState,
                                onMoveDish = { from, to ->
                                    viewModel.setIntent(DishManagementContract.Intent.MoveFood(from, to))
                                },
                                onDisableFood = {
                                    viewModel.setIntent(DishManagementContract.Intent.SetFoodStatus(it, false))
                                },
                                onEnableFood = {
                                    viewModel.setIntent(DishManagementContract.Intent.SetFoodStatus(it, true))
                                },
                                onDeleteFood = { id -> deletingFood = foods.firstOrNull { it.id == id } },
                                onDishClick = { food ->
                                    MainNav.navigate(
                                        if (food.isCombo()) MainDestination.EditCombination.route(food.id)
                                        else MainDestination.EditDish.route(food.id)
                                    )
                                }
                            )(this, index)
                        }
                    }
                }
            }

            // The creation buttons slide away while sorting, so only the save action is offered.
            AnimatedVisibility(
                visible = !state.isSortMode,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 24.dp)
                    .zIndex(2f),
                content = newDishButtons
            )

            deletingFood?.let { food ->
                ConfirmDeleteDialog(message = stringResource(id = R.string.delete_dish_message, food.displayName(state.languageTag)), onDismiss = { deletingFood = null }) {
                    deletingFood = null
                    viewModel.setIntent(DishManagementContract.Intent.DeleteFood(food.id))
                }
            }

            errorMessage?.let { ErrorMessageDialog(it.ifBlank { stringResource(R.string.load_dish_failed) }) { errorMessage = null } }

            if (state.isLoading && !state.hasLoaded) {
                FullScreenLoading()
            }
        }
    }
}

/**
 * The AnimatedVisibilityScope receiver means this can only run as the content of an
 * AnimatedVisibility block. The two buttons sit 12dp apart and are centred vertically.
 */
private val newDishButtons: @Composable AnimatedVisibilityScope.() -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment =
        Alignment.CenterVertically) {
        // Navigation goes through MainNav with the route string of the destination, so no
        // back-stack handling happens here.
        GradientAddButton(text = stringResource(R.string.add_dish), onClick = {
            MainNav.navigate(MainDestination.CreateDish.route)
        })
        GradientAddButton(text = stringResource(R.string.add_combination), onClick = {
            MainNav.navigate(MainDestination.CreateCombination.route)
        })
    }
}

/**
 * Styled exactly like the enable label below, with the same font, colour and 20dp side padding.
 * Only the string resource differs.
 */
private val disableLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.disable),
        modifier = Modifier.padding(horizontal = 20.dp), color = OkColor.white, fontSize =
        15.sp, fontWeight = FontWeight.Medium)
}

private val enableLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.enable), modifier = Modifier.padding(horizontal =
        20.dp), color = OkColor.white, fontSize = 15.sp, fontWeight = FontWeight.Medium)
}

private val deleteLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.delete), modifier = Modifier.padding(horizontal =
        20.dp), color = OkColor.white, fontSize = 15.sp, fontWeight = FontWeight.Medium)
}

/**
 * A dish card that is swiped towards the start to disable it (or enable it when disabled) and
 * towards the end to ask for its deletion. The swipe always springs back: the list changes only
 * when the server has answered.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SwipeableDishCard(
    food: Food,
    languageTag: String,
    onDisable: () -> Unit,
    onEnable: () -> Unit,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    // The state is remembered across recompositions, so its callback reads the latest values.
    val enabled by rememberUpdatedState(food.isEnabled())
    val currentOnDisable by rememberUpdatedState(onDisable)
    val currentOnEnable by rememberUpdatedState(onEnable)
    val currentOnDelete by rememberUpdatedState(onDelete)
    val dismissState = rememberSwipeToDismissBoxState()
    val scope = rememberCoroutineScope()
    SwipeToDismissBox(
        state = dismissState,
        onDismiss = { value ->
            when (value) {
                SwipeToDismissBoxValue.EndToStart -> if (enabled) currentOnDisable() else currentOnEnable()
                SwipeToDismissBoxValue.StartToEnd -> currentOnDelete()
                SwipeToDismissBoxValue.Settled -> Unit
            }
            scope.launch { dismissState.reset() }
        },
        backgroundContent = {
            val toStart = dismissState.dismissDirection == SwipeToDismissBoxValue.EndToStart
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        when {
                            !toStart -> OkColor.redLight
                            food.isEnabled() -> OkColor.orangeLight
                            else -> OkColor.greenLight
                        }
                    ),
                contentAlignment = if (toStart) Alignment.CenterEnd else Alignment.CenterStart
            ) {
                when {
                    !toStart -> deleteLabel()
                    food.isEnabled() -> disableLabel()
                    else -> enableLabel()
                }
            }
        }
    ) {
        DishCard(food = food, languageTag = languageTag, onClick = onClick)
    }
}

/**
 * The card used in sort mode: no swipe and no tap, and a handle at the end that drags it to
 * another place in the list.
 */
@Composable
internal fun SortableDishCard(
    index: Int,
    food: Food,
    languageTag: String,
    listState: LazyListState,
    onMoveDish: (Int, Int) -> Unit
) {
    val dragOffset = remember { mutableFloatStateOf(0f) }
    DishCard(
        food = food,
        languageTag = languageTag,
        modifier = Modifier.graphicsLayer { translationY = dragOffset.floatValue }
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_sort_handle),
            contentDescription = stringResource(id = R.string.drag_sort),
            modifier = Modifier
                .size(44.dp)
                .dragToSort(index, listState, dragOffset, onMoveDish) { scrollDishList(listState, it) }
                .padding(10.dp),
            tint = OkColor.grayLight1
        )
    }
}

/**
 * White card with the dish image, name, badges and price; a disabled dish is greyed and marked.
 */
@Composable
private fun DishCard(
    food: Food,
    languageTag: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    trailing: @Composable () -> Unit = {}
) {
    val enabled = food.isEnabled()
    val badges = buildList {
        if (food.isCombo()) add(BadgeInfo(R.string.combo_badge, OkColor.carrot))
        if (food.hasSpecs()) add(BadgeInfo(R.string.spec_badge, OkColor.blueLight))
        if (food.hasOptions()) add(BadgeInfo(R.string.attribute_badge, OkColor.purpleLight))
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(OkColor.white)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = food.image,
            contentDescription = food.displayName(languageTag),
            placeholder = painterResource(id = R.drawable.ic_food),
            error = painterResource(id = R.drawable.ic_food),
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(OkColor.grayLight5)
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = food.displayName(languageTag),
                color = if (enabled) OkColor.black else OkColor.grayNatural,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                badges.forEach { badge ->
                    Text(
                        text = stringResource(id = badge.textRes),
                        modifier = Modifier
                            .border(1.dp, badge.color, RoundedCornerShape(4.dp))
                            .padding(horizontal = 4.dp),
                        color = badge.color,
                        fontSize = 11.sp
                    )
                }
                if (!enabled) {
                    Text(
                        text = stringResource(id = R.string.disabled),
                        modifier = Modifier
                            .background(OkColor.grayLight3, RoundedCornerShape(4.dp))
                            .padding(horizontal = 4.dp),
                        color = OkColor.grayDark1,
                        fontSize = 11.sp
                    )
                }
            }
            Text(
                text = food.formattedPrice(),
                color = if (enabled) OkColor.carrot else OkColor.grayLight1,
                fontSize = 15.sp,
                fontFamily = dinFamily
            )
        }
        trailing()
    }
}

/**
 * Drag handle behaviour shared by the sortable lists. The dragged row follows the finger through
 * [offset]; once it has moved half its height past a neighbour, [onMove] asks for the swap and the
 * offset is taken back by one row. Dragging past the visible edge scrolls the list by [scroll].
 */
@Composable
internal fun Modifier.dragToSort(
    index: Int,
    listState: LazyListState,
    offset: MutableFloatState,
    onMove: (Int, Int) -> Unit,
    scroll: suspend (Float) -> Unit
): Modifier {
    val currentIndex by rememberUpdatedState(index)
    val currentOnMove by rememberUpdatedState(onMove)
    val currentScroll by rememberUpdatedState(scroll)
    val scope = rememberCoroutineScope()
    return pointerInput(listState) {
        detectDragGestures(
            onDragEnd = { offset.floatValue = 0f },
            onDragCancel = { offset.floatValue = 0f }
        ) { change, amount ->
            change.consume()
            val layoutInfo = listState.layoutInfo
            val item = layoutInfo.visibleItemsInfo.firstOrNull { it.index == currentIndex }
                ?: return@detectDragGestures
            offset.floatValue += amount.y
            val half = item.size / 2f
            if (offset.floatValue > half && currentIndex + 1 < layoutInfo.totalItemsCount) {
                currentOnMove(currentIndex, currentIndex + 1)
                offset.floatValue -= item.size
            } else if (offset.floatValue < -half && currentIndex > 0) {
                currentOnMove(currentIndex, currentIndex - 1)
                offset.floatValue += item.size
            }
            val top = item.offset + offset.floatValue
            if ((amount.y > 0 && top + item.size > layoutInfo.viewportEndOffset) ||
                (amount.y < 0 && top < layoutInfo.viewportStartOffset)
            ) {
                scope.launch { currentScroll(amount.y) }
            }
        }
    }
}
