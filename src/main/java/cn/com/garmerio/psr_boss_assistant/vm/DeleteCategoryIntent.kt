/*
 * Deletes a category by id through FoodRepo. The flow first sets loading, sends any thrown error
 * to deleteCategoryError, and passes each result to a DeleteCategoryCollector, which removes the
 * category from local state on success.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 删除分类意图
 */
internal suspend fun Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>.deleteCategoryIntent(
    categoryId: Long
) {
    FoodRepo.deleteFoodCategory(categoryId)
        .onStart { deleteCategoryStart() }
        .catch { e -> deleteCategoryError(e) }
        .collect(DeleteCategoryCollector(this, categoryId))
}
