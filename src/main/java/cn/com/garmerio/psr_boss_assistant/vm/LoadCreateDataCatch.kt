/*
 * Ends a failed create-form load: the reducer clears isLoading before ShowError is posted, so the
 * error appears with loading already stopped.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal class LoadCreateDataCatch(
    private val syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>
) {
    suspend operator fun invoke(e: Throwable) {
        syntax.reduce {
            state.copy(isLoading = false)
        }
        syntax.postSideEffect(
            EditDishContract.SideEffect.ShowError(e)
        )
    }
}
