/*
 * Runs as an Orbit intent against the edit-dish state and replaces a single entry in the dish
 * options' row list. invoke first checks the index against the current rows, then calls reduce
 * with a companion helper that rebuilds the state in three levels: state, dishOptions and rows.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.vm.dish.DishOptionRow
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.Syntax

/**
 * Replaces the option row at [index] with [row]; an index outside the current rows leaves the state untouched.
 */
internal class UpdateOptionRowIntent(
    private val index: Int,
    private val row: DishOptionRow,
) : suspend (Syntax<EditDishContract.State, EditDishContract.SideEffect>) -> Unit {

    override suspend operator fun invoke(syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>) {
        // MutableList.set throws for an index outside 0 until size, so this guard runs first: with
        // 3 rows, index 3 or -1 returns before reduce.
        if (index !in syntax.state.dishOptions.rows.indices) return
        syntax.reduce {
            withOptionRow(index, row)
        }
    }

    companion object {
        /**
         * A new list is built before set is called, so the previous state's rows list is left as
         * it was; all other fields of state and dishOptions keep their values through copy.
         */
        private fun IntentContext<EditDishContract.State>.withOptionRow(index: Int, row: DishOptionRow) = state.copy(
            dishOptions = state.dishOptions.copy(
                rows = state.dishOptions.rows.toMutableList().apply { set(index, row) },
            ),
        )

    }
}
