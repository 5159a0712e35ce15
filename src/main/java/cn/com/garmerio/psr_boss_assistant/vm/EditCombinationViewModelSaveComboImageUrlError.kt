/*
 * Reports a failure while saving the combo image URL by ending the saving state and posting
 * ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun saveComboImageUrlError(
    syntax: Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>,
    e: Throwable
) {
    // These are the same steps as saveComboError, so either failure leaves isLoading false.
    syntax.reduce { state.copy(isLoading = false) }
    syntax.postSideEffect(EditCombinationContract.SideEffect.ShowError(e))
}
