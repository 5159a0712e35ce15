/*
 * Runs as an Orbit intent that replaces one entry of the edit-dish state's specRows list. invoke
 * checks the bounds against the current state, then reduce calls the companion helper. That helper
 * returns a copy of the state whose specRows is a new list holding the replaced entry.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.vm.dish.DishSpecRow
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.Syntax

/**
 * Replaces the spec row at [index] with [row]; an index outside the current rows leaves the state untouched.
 */
internal class UpdateSpecRowIntent(
    private val index: Int,
    private val row: DishSpecRow,
) : suspend (Syntax<EditDishContract.State, EditDishContract.SideEffect>) -> Unit {

    override suspend operator fun invoke(syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>) {
        // With 2 spec rows the valid indices are 0 and 1, so index 2 returns here before set could
        // throw.
        if (index !in syntax.state.specRows.indices) return
        syntax.reduce {
            withSpecRow(index, row)
        }
    }


    companion object {
        /**
         * specRows sits directly on State, so only one copy is needed here, and the original list
         * object stays unchanged.
         */
        private fun IntentContext<EditDishContract.State>.withSpecRow(index: Int, row: DishSpecRow) = state.copy(
            specRows = state.specRows.toMutableList().apply { set(index, row) },
        )
    }
}
