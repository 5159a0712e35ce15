/*
 * Selects which remark list and save call an intent uses.
 */
package cn.com.garmerio.psr_boss_assistant.vm

enum class RemarkType {
    Order,
    Food
}
