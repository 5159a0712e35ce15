/*
 * Handles a thrown load error: it clears isLoading on the current state, then posts ShowError
 * carrying the throwable, so the UI stops loading and can report the failure.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 错误处理：在初始化数据失败时还原加载状态并向 UI 发送错误信号
 */
internal class LoadCreateDataErrorHandler(
    private val syntax: Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>
) {
    suspend fun invoke(collector: FlowCollector<Result<List<FoodCategory>>>, e: Throwable) {
        syntax.reduce {
            state.copy(isLoading = false)
        }
        syntax.postSideEffect(EditCombinationContract.SideEffect.ShowError(e))
    }
}
