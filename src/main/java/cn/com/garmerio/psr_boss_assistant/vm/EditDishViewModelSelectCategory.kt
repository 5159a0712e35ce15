/*
 * Orbit intent step that stores the chosen category id in the edit state without checking it;
 * EditDishViewModelSaveFood later copies it into the saved Food.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

    // ── 分类选择 ──────────────────────────────────────────────
    internal class EditDishViewModelSelectCategory(private val categoryId: Long) :
        suspend (Syntax<EditDishContract.State, EditDishContract.SideEffect>) -> Unit {
        override suspend fun invoke(syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>) {
            syntax.reduce {
                state.copy(categoryId = categoryId)
            }
        }
    }
