/*
 * Handlers for a remark-deletion flow. The start handler sets isLoading, and the error handler
 * clears it and then posts ShowError carrying the thrown exception.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 删除备注操作 - onStart 处理函数
 */
suspend fun Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>.deleteRemarkOnStart() {
    reduce { state.copy(isLoading = true) }
}

/**
 * 删除备注操作 - onError 处理函数
 */
suspend fun Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>.deleteRemarkOnError(e: Throwable) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(RemarkManagementContract.SideEffect.ShowError(e))
}
