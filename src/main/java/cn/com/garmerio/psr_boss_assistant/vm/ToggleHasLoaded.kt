/*
 * Flips the loading flag, so calls must come in start/finish pairs or the flag ends up inverted.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 把 hasLoaded 字段取反，表示开始加载和加载完成两种状态
 */
suspend fun Syntax<DishManagementContract.State, DishManagementContract.SideEffect>.toggleHasLoaded() {
    reduce {
        state.copy(hasLoaded = !state.hasLoaded)
    }
}
