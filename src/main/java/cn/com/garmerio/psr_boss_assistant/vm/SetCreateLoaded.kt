/*
 * Marks the edit state as create mode for a new dish and records the language tag; other fields
 * keep their values.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.setCreateLoaded(languageTag: String) = reduce {
    state.copy(
        isCreateMode = true,
        languageTag = languageTag,
    )
}
