/*
 * Clears isSortMode on the CategoryManagementContract state via an Orbit reduce; exitSortMode
 * undoes enterSortMode, other fields untouched.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.vm.CategoryManagementContract.SideEffect
import cn.com.garmerio.psr_boss_assistant.vm.CategoryManagementContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.exitSortMode() = reduce {
    state.copy(isSortMode = false)
}
