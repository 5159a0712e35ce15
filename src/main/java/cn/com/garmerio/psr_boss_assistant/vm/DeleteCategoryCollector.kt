/*
 * Turns each delete Result into state changes for one category id. Success clears loading and
 * removes that id from the list; failure clears loading and posts the error. This covers errors
 * returned as a failed Result, not exceptions thrown by the flow.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 删除分类结果处理
 */
internal class DeleteCategoryCollector(
    private val syntax: Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>,
    private val categoryId: Long
) : FlowCollector<Result<Unit>> {
    override suspend fun emit(value: Result<Unit>) {
        value.fold(
            onSuccess = {
                // 删除成功，更新本地状态
                syntax.reduce {
                    state.copy(
                        isLoading = false,
                        categories = state.categories.filter { it.id != categoryId }
                    )
                }
            },
            onFailure = { e ->
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(CategoryManagementContract.SideEffect.ShowError(e))
            }
        )
    }
}
