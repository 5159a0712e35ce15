/*
 * Holds one spec row's names and price as raw form text.
 */
package cn.com.garmerio.psr_boss_assistant.vm.dish

data class DishSpecRow(
    val nameZh: String = "",
    val nameUg: String = "",
    val price: String = "",
)
