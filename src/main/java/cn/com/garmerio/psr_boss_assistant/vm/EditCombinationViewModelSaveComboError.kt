/*
 * Handles a failed combo save by clearing the saving flag and posting the error.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun saveComboError(syntax: Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>, e: Throwable) {
    // Resetting isSaving first means the state is already idle when ShowError is delivered.
    syntax.reduce { state.copy(isSaving = false) }
    syntax.postSideEffect(EditCombinationContract.SideEffect.ShowError(e))
}
