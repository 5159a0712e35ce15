/*
 * Scrolls a lazy list immediately by a pixel delta, suspending until the scroll completes.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState

/**
 * 按给定距离滚动菜品列表；scrollBy 是挂起函数，需在协程中调用。
 */
suspend fun scrollDishList(listState: LazyListState, scrollDelta: Float) {
    // Positive delta moves toward the list end; scrolling stops at either bound.
    listState.scrollBy(scrollDelta)
}
