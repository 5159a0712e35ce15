/*
 * Pairs each valuesZh entry with the valuesUg entry at the same index, or an empty string if there
 * is none, into spec rows, then replaces specRows with the first six.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate
import cn.com.garmerio.psr_boss_assistant.vm.dish.DishSpecRow
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.applySpecTemplate(template: SpecTemplate) {
    val rows = template.valuesZh.mapIndexed { index, zh ->
        DishSpecRow(zh, template.valuesUg.getOrElse(index) { "" }, "")
    }.filter { it.nameZh.isNotBlank() || it.nameUg.isNotBlank() }
    // Rows blank in both names are dropped; if none remain, state stays unchanged.
    if (rows.isEmpty()) return
    reduce {
        state.copy(
            specRows = rows.take(6),
        )
    }
}
