/*
 * Form state for a dish's option rows, with maxPick kept as raw text.
 */
package cn.com.garmerio.psr_boss_assistant.vm.dish

data class DishOptions(
    val rows: List<DishOptionRow> = emptyList(),
    val maxPick: String = "",
)
