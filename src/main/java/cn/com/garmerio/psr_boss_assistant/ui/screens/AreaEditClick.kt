/*
 * Binds one Area to its edit callback as a zero-argument click handler.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Area

internal class AreaEditClick(private val onEditClick: (Area) -> Unit, private val area: Area) : () -> Unit {
    override fun invoke() = onEditClick(area)
}
