/*
 * Sets isSortMode to false in the remark-management state and copies every other field unchanged.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 退出排序模式
 */
internal suspend fun Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>.exitSortMode() {
    reduce {
        state.copy(isSortMode = false)
    }
}
