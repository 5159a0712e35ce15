/*
 * Trims and checks both names, gives the new category the next sort value and sends it to
 * FoodRepo. The flow shows loading when it starts, sends errors to the error handler and passes
 * results to a collector built from the view model.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 创建分类意图
 */
internal suspend fun Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>.createCategoryIntent(
    nameZh: String,
    nameUg: String,
    model: CategoryManagementViewModel
) {
    val trimmedZh = nameZh.trim()
    val trimmedUg = nameUg.trim()
    // One non-blank name is enough; the request is rejected only when both are blank.
    if (trimmedZh.isBlank() && trimmedUg.isBlank()) {
        postSideEffect(
            CategoryManagementContract.SideEffect.ShowError(
                IllegalArgumentException("请输入分类名称")
            )
        )
        return
    }
    // 计算排序值（放在最后）
    val maxSort = state.categories.maxOfOrNull { it.sort }
        ?: state.categories.size
    val newCategory = FoodCategory(
        name_zh = trimmedZh,
        name_ug = trimmedUg,
        sort = maxSort + 1
    )
    FoodRepo.createFoodCategory(newCategory)
        .onStart { createCategoryStart() }
        .catch { e -> createCategoryError(e) }
        .collect(createCategoryCollector(model))
}
