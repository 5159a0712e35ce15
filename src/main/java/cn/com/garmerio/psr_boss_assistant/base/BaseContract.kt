/*
 * Empty marker interfaces naming the UI state, intent and side-effect roles.
 */
package cn.com.garmerio.psr_boss_assistant.base

abstract class BaseContract {
    interface UiState
    interface Intent
    interface SideEffect
}
