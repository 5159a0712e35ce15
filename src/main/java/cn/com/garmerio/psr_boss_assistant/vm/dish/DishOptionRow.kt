/*
 * Holds one option row's nameZh and nameUg text as form strings.
 */
package cn.com.garmerio.psr_boss_assistant.vm.dish

data class DishOptionRow(
    val nameZh: String = "",
    val nameUg: String = "",
)
