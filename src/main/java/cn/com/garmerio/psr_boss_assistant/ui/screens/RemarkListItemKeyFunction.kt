/*
 * Adapts a two-argument key selector to an index-only function by looking up the remark at that
 * index.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.Remark

internal class RemarkListItemKeyFunction(
    private val key: (Int, Remark) -> Any,
    private val items: List<Remark>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
