/*
 * Orbit intent step that writes the given particlable value into the edit state unchanged;
 * EditDishViewModelSaveFood later copies it into the saved Food as isParticlable.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

    internal class EditDishViewModelSetParticlable(private val particlable: Int) :
        suspend (Syntax<EditDishContract.State, EditDishContract.SideEffect>) -> Unit {
        override suspend fun invoke(syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>) {
            syntax.reduce {
                state.copy(isParticlable = particlable)
            }
        }
    }
