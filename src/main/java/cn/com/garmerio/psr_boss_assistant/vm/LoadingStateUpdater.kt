/*
 * Marks the edit state as loading and as a new combo before data arrives, and stores the given
 * language tag while keeping every other field of the current state.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 设置加载中的状态
 */
internal class LoadingStateUpdater(
    private val syntax: Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>,
    private val languageTag: String
) {
    suspend fun invoke(collector: FlowCollector<Result<List<FoodCategory>>>) {
        syntax.reduce {
            // isCreateMode starts as true here, and LoadComboCollector sets it back to false once an
            // existing combo loads.
            loadingState(languageTag)
        }
    }

    /**
     * 复用当前状态并标记为加载中和新建，同时带上语言标记
     * @param languageTag 语言标记
     */
    private fun IntentContext<EditCombinationContract.State>.loadingState(languageTag: String) =
        state.copy(isLoading = true, languageTag = languageTag, isCreateMode = true)
}
