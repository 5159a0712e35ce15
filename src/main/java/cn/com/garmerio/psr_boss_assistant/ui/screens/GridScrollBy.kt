/*
 * Suspends until the grid state has scrolled by the given pixel delta.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.grid.LazyGridState

// 简单的滚动方法
suspend fun scrollGridBy(gridState: LazyGridState, scrollDelta: Float) {
    gridState.scrollBy(scrollDelta)
}
