package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Sets the status value that saveCombo later sends as the combo's status.
 */
internal suspend fun Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>.setStatus(status: Int) {
    reduce { state.copy(status = status) }
}
