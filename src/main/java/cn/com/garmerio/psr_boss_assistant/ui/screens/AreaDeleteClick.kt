/*
 * Binds one Area to its delete callback as a zero-argument click handler.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Area

internal class AreaDeleteClick(private val onDeleteClick: (Area) -> Unit, private val area: Area) : () -> Unit {
    override fun invoke() = onDeleteClick(area)
}
