/*
 * Stores the requested language and area before loading tables.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<TableManagementContract.State, TableManagementContract.SideEffect>.loadTablesStart(
    languageTag: String,
    areaId: Int,
    areaName: String
) {
    reduce {
        state.copy(
            isLoading = !state.hasLoaded,
            languageTag = languageTag,
            areaId = areaId,
            areaName = areaName,
        )
    }
}
