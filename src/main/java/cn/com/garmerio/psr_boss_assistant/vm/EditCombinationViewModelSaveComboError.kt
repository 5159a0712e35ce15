/*
 * Handles a failed combo save by clearing the saving flag and posting the error.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun saveComboError(syntax: Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>, e: Throwable) {
    // Resetting isLoading first means the state is already idle when ShowError is delivered.
    syntax.reduce { state.copy(isLoading = false) }
    syntax.postSideEffect(EditCombinationContract.SideEffect.ShowError(e))
}
