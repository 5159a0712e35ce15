/*
 * Ends loading and sends the error to the view as a side effect, the same steps as the failure
 * path of saving the sort order.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 设置 hasLoaded 状态为 false， 展示错误信息
 * 在改变菜单项状态时显示
 */
suspend fun Syntax<DishManagementContract.State, DishManagementContract.SideEffect>.showSetFoodStatusError(
    e: Throwable
) {
    reduce {
        state.copy(hasLoaded = false)
    }

    postSideEffect(DishManagementContract.SideEffect.ShowError(e))
}
