/*
 * Click handler object that passes its fixed index to onPick when invoked.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

internal class TemplateSelectionClick(
    private val onPick: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onPick(index)
    }
}
