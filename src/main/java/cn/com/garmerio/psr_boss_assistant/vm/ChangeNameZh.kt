/*
 * Replaces nameZh in the edit-combination state with the given text, without any validation.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>.changeNameZh(
    value: String
) {
    reduce { state.copy(nameZh = value) }
}
