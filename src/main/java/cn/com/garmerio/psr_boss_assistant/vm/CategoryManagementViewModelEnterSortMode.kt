/*
 * Sets isSortMode to true on the CategoryManagementContract state via an Orbit reduce, keeping all
 * other fields.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.vm.CategoryManagementContract.SideEffect
import cn.com.garmerio.psr_boss_assistant.vm.CategoryManagementContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.enterSortMode() = reduce {
    state.copy(isSortMode = true)
}
