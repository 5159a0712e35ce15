/*
 * Records the language tag in state when a staff load starts.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>.startStaffsLoading(
    languageTag: String,
) {
    reduce {
        // isLoading turns on only before the first successful load, so later reloads show no
        // loading state.
        state.copy(isLoading = !state.hasLoaded, languageTag = languageTag)
    }
}
