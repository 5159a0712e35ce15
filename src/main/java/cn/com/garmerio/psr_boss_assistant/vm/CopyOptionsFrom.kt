/*
 * Finds a food by id across all loaded categories and replaces dishOptions with rows parsed from
 * that food's options.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.vm.dish.parseOptions
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.copyOptionsFrom(foodId: Long) {
    val selected = state.categories
        .flatMap { it.foods }
        .firstOrNull { it.id == foodId }
        ?: return
    reduce {
        state.copy(
            dishOptions = parseOptions(selected.options),
        )
    }
}
