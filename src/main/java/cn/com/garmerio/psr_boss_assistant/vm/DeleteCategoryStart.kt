/*
 * Sets isLoading when the delete flow starts; the error handler or the collector clears it later.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>.deleteCategoryStart() {
    reduce { state.copy(isLoading = true) }
}
