/*
 * Suspends while the remark list scrolls by delta pixels; the consumed amount is discarded.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollRemarkListBy(listState: LazyListState, delta: Float) {
    listState.scrollBy(delta)
}
