/*
 * Binds one Area to its tables callback as a zero-argument click handler.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Area

internal class AreaTablesClick(private val onTablesClick: (Area) -> Unit, private val area: Area) : () -> Unit {
    override fun invoke() = onTablesClick(area)
}
