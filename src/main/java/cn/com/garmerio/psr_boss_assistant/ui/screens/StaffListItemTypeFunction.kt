/*
 * Gives every staff item the null content type; reading items[index] first makes an out-of-range
 * index throw.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Staff

internal class StaffListItemTypeFunction(
    private val items: List<Staff>
) : (Int) -> Any? {
    // All items share the same (null) content type
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
