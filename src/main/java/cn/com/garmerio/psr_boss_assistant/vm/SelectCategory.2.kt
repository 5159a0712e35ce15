package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Sets the category id that saveCombo later copies into the saved combo.
 */
internal suspend fun Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>.selectCategory(categoryId: Long) {
    reduce { state.copy(categoryId = categoryId) }
}
