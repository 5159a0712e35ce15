/*
 * Sets isSortMode to true in the remark-management state and copies every other field unchanged.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 进入排序模式
 */
internal suspend fun Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>.enterSortMode() {
    reduce {
        state.copy(isSortMode = true)
    }
}
