/*
 * Binds one spec template to an edit handler as a no-argument function that hands that template to
 * the handler.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate

internal class SpecTemplateEditCallback(
    private val onEdit: (SpecTemplate) -> Unit,
    private val template: SpecTemplate,
) : () -> Unit {
    override fun invoke() {
        onEdit(template)
    }
}
