/*
 * Orbit intent step that replaces the dish status in the edit state with the given value,
 * unchecked; EditDishViewModelSaveFood later copies it into the saved Food.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

    internal class EditDishViewModelSetStatus(private val status: Int) :
        suspend (Syntax<EditDishContract.State, EditDishContract.SideEffect>) -> Unit {
        override suspend fun invoke(syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>) {
            syntax.reduce {
                state.copy(status = status)
            }
        }
    }
