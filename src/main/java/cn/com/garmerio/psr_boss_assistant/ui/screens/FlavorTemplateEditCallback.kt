/*
 * Wraps one template and an edit handler into a no-argument function that hands that template to
 * the handler.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplate

internal class FlavorTemplateEditCallback(
    private val onEdit: (FlavorTemplate) -> Unit,
    private val template: FlavorTemplate,
) : () -> Unit {
    override fun invoke() {
        onEdit(template)
    }
}
