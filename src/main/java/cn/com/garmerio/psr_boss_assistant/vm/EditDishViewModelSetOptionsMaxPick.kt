/*
 * Orbit intent step for the options max-pick field: it keeps only digit characters, so "3a-1" is
 * stored as "31" and an entry with no digits becomes an empty string.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

    internal class EditDishViewModelSetOptionsMaxPick(private val value: String) :
        suspend (Syntax<EditDishContract.State, EditDishContract.SideEffect>) -> Unit {
        override suspend fun invoke(syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>) {
            syntax.reduce {
                val cleaned = value.filter { it.isDigit() }
                state.copy(dishOptions = state.dishOptions.copy(maxPick = cleaned))
            }
        }
    }
