/*
 * Switches the active category and shows its foods, and ignores any request made while sorting.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 切换菜单
 * 保存 activeCategoryIndex
 * foods 列表设置为对应菜单分类的 foods 列表
 */
suspend fun Syntax<DishManagementContract.State, DishManagementContract.SideEffect>.selectCategory(index: Int) {
    // Valid indexes run from 0 to size-1, so an empty category list rejects every index.
    if (index < 0 || index >= state.categories.size) return
    // 排序状态下不允许切换分类
    if (state.isSortMode) return
    reduce {
        state.copy(activeCategoryIndex = index, foods = state.categories[index].foods)
    }
}

/**
 * Sets the category id that saveCombo later copies into the saved combo.
 */
internal suspend fun Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>.selectCategory(categoryId: Long) {
    reduce { state.copy(categoryId = categoryId) }
}
