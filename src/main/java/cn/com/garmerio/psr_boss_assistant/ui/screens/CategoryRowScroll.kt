/*
 * Scrolls this list state by a pixel delta and discards the consumed amount.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState

internal suspend fun LazyListState.scrollCategoryRow(scrollDelta: Float) {
    scrollBy(scrollDelta)
}
