/*
 * Before food loading begins, sets isLoading and records the language tag in one reduce, so both
 * fields change together.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal class LoadFoodOnStart(
    private val syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>,
    private val languageTag: String,
) {
    suspend operator fun invoke() {
        syntax.reduce {
            state.copy(
                isLoading = true,
                languageTag = languageTag
            )
        }
    }
}
