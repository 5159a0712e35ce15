/*
 * Records the language tag and sets isLoading in a single reduce, so observers see both changes
 * together.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>.startLoading(
    languageTag: String
) {
    reduce { state.copy(languageTag = languageTag, isLoading = true) }
}
