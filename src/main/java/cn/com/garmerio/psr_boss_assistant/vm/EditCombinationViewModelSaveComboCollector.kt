/*
 * Turns each emitted save result into a state update and a side effect: both outcomes clear
 * isLoading, then post SaveSuccess or ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class EditCombinationViewModelSaveComboCollector(
    private val syntax: Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>
) : FlowCollector<Result<Unit>> {
    override suspend fun emit(value: Result<Unit>) {
        // fold runs exactly one branch per Result, and a failure arrives here as a value, so it is
        // reported without ending collection.
        value.fold(
            onSuccess = {
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(EditCombinationContract.SideEffect.SaveSuccess)
            },
            onFailure = { e ->
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(EditCombinationContract.SideEffect.ShowError(e))
            }
        )
    }
}
