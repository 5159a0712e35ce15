/*
 * Turns an index into a staff key by passing that index and its staff item to key.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Staff

internal class StaffListItemKeyFunction(
    private val key: (Int, Staff) -> Any,
    private val items: List<Staff>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
