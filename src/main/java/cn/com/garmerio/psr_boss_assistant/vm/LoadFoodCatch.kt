/*
 * Handles a failed food load by clearing isLoading and then posting ShowError with the throwable,
 * which has the same effect as LoadCreateDataCatch.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal class LoadFoodCatch(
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
