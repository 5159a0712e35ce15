/*
 * Switches the current remark type and leaves sort mode, so changes made under the previous type
 * no longer count as a pending sort.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

class SelectTypeAction(
    private val type: RemarkType,
) {
    suspend operator fun invoke(
        syntax: Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>,
    ) {
        syntax.reduce {
            state.copy(
                selectedType = type,
                isSortMode = false,
            )
        }
    }
}
