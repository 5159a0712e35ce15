/*
 * Holds a zh and ug string pair that, as a data class, is compared by value.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

internal data class TemplateValueRow(
    val zh: String,
    val ug: String,
)
