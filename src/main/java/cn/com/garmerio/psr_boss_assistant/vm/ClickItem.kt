/*
 * Turns a tapped settings row index into an action. Rows 0, 1, 5 and 6 set a dialog flag in state,
 * and rows 2 to 4 post navigation side effects. Any other index acts only when it is the last
 * item.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.clickItem(index: Int) {
    when (index) {
        0 -> { // 语言偏好
            reduce { state.copy(isShowLanguageDialog = true) }
        }
        1 -> { // 修改密码
            reduce { state.copy(isShowChangePasswordDialog = true) }
        }
        2 -> { // 商家设置
            postSideEffect(SettingsContract.SideEffect.NavigateToMerchantSetting)
        }
        3 -> { // 员工管理（跳转到独立页面）
            postSideEffect(SettingsContract.SideEffect.NavigateToStaffManagement)
        }
        4 -> { // 营业时间配置
            postSideEffect(SettingsContract.SideEffect.NavigateToBusinessHours)
        }
        5 -> { // 联系运营/客服
            reduce { state.copy(isShowSupportDialog = true) }
        }
        6 -> { // 关于我们
            reduce { state.copy(isShowAboutDialog = true) }
        }
        else -> {
            // 退出按钮：items 末尾
            if (index == state.items.lastIndex) {
                // Reached only for indexes above 6. With eight items, index 7 opens the exit
                // dialog, while 8 or a negative index does nothing.
                reduce { state.copy(isShowExitDialog = true) }
            }
        }
    }
}
