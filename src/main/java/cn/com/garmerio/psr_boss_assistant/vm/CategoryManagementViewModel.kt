/*
 * Turns each category-management intent into a job started through intent {} and returns that Job.
 * Most handlers hand off to the Syntax extension of the same name in its own file. Creation goes
 * through createCategoryIntent, whose flow steps are below: they keep isLoading up to date, post
 * success or error side effects, and reload the list after a successful create.
 *
 * Edits a food category's Chinese and Uyghur names and keeps the screen's state in the Orbit MVI
 * container. updateCategory trims and checks the names, then saves a copy of the category through
 * FoodRepo. It sets isLoading while the save runs. On success it swaps the new category into the
 * state list and posts UpdateCategorySuccess; on any error it posts ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 分类管理 ViewModel。
 *
 * 支持分类的查询、创建、修改、删除和排序功能。
 */
class CategoryManagementViewModel: BaseViewModel<CategoryManagementContract.State, CategoryManagementContract.Intent, CategoryManagementContract.SideEffect>() {
    override fun initialState(): CategoryManagementContract.State = CategoryManagementContract.State.initial()

    /**
     * A when used as an expression must cover every Intent, so any new intent type needs a branch
     * here.
     */
    override fun handleIntents(intent: CategoryManagementContract.Intent): Job {
        return when (intent) {
            CategoryManagementContract.Intent.LoadCategories -> loadCategories()
            CategoryManagementContract.Intent.EnterSortMode -> enterSortMode()
            is CategoryManagementContract.Intent.MoveCategory -> moveCategory(intent.fromIndex, intent.toIndex)
            CategoryManagementContract.Intent.SaveCategorySort -> saveCategorySort()
            CategoryManagementContract.Intent.ExitSortMode -> exitSortMode()
            is CategoryManagementContract.Intent.CreateCategory -> createCategory(intent.nameZh, intent.nameUg)
            is CategoryManagementContract.Intent.UpdateCategory -> updateCategory(intent.nameZh, intent.nameUg, intent.category)
            is CategoryManagementContract.Intent.DeleteCategory -> deleteCategory(intent.categoryId)
        }
    }

    /**
     * This is internal rather than private, and createCategory calls it after a successful create.
     */
    internal fun loadCategories() = intent {
        loadCategories()
    }

    private fun enterSortMode() = intent {
        enterSortMode()
    }

    private fun exitSortMode() = intent {
        exitSortMode()
    }

    private fun moveCategory(fromIndex: Int, toIndex: Int) = intent {
        moveCategory(fromIndex, toIndex)
    }

    private fun createCategory(nameZh: String, nameUg: String) = intent {
        createCategoryIntent(nameZh, nameUg, this@CategoryManagementViewModel)
    }

    private fun deleteCategory(categoryId: Long) = intent {
        deleteCategoryIntent(categoryId)
    }

    private fun saveCategorySort() = intent {
        saveCategorySort()
    }

    /**
     * 修改分类名称。
     * @param nameZh 新的中文分类名称。
     * @param nameUg 新的维语分类名称。
     * @param category 要修改的分类对象。
     */
    fun updateCategory(nameZh: String, nameUg: String, category: FoodCategory) = intent {
        val trimmedNameZh = nameZh.trim()
        val trimmedNameUg = nameUg.trim()
        // Both names empty: reject the update
        if (trimmedNameZh.isBlank() && trimmedNameUg.isBlank()) {
            postSideEffect(CategoryManagementContract.SideEffect.ShowError(IllegalArgumentException("请输入分类名称")))
            return@intent
        }

        // Create a new category object with the updated names
        val updatedCategory = category.copy(name_zh = trimmedNameZh, name_ug = trimmedNameUg)

        // Errors thrown by the flow reach catch, while failed Results reach onFailure; both paths
        // reset isLoading so the loading state never sticks.
        FoodRepo.saveFoodCategory(updatedCategory)
            .onStart { beginCategoryUpdate() }
            .catch { e -> handleCategoryUpdateError(e) }
            .collect { result ->
                result.onSuccess {
                    reduce {
                        // Matching is by id: if no entry has that id, the list is left unchanged
                        // even though success is still posted.
                        val updatedCategories = state.categories.map { cat ->
                            if (cat.id == updatedCategory.id) updatedCategory else cat
                        }
                        state.copy(isLoading = false, categories = updatedCategories)
                    }
                    postSideEffect(CategoryManagementContract.SideEffect.UpdateCategorySuccess)
                }.onFailure { e -> handleCategoryUpdateError(e) }
            }
    }
}

/**
 * The steps of createCategoryIntent's request flow: loading shown when it starts, cleared with
 * the error on a thrown exception, and each Result handled by the collector.
 */
internal suspend fun Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>.createCategoryStart() {
    reduce {
        state.copy(isLoading = true)
    }
}

internal suspend fun Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>.createCategoryError(e: Throwable) {
    reduce {
        // Catches exceptions thrown upstream in the flow, clears the flag and reports
        // the error.
        state.copy(isLoading = false)
    }
    postSideEffect(CategoryManagementContract.SideEffect.ShowError(e))
}

internal fun Syntax<CategoryManagementContract.State, CategoryManagementContract.SideEffect>.createCategoryCollector(
    model: CategoryManagementViewModel
) = FlowCollector<Result<Unit>> { value ->
    // 创建成功后刷新分类列表
    if (value.isSuccess) {
        reduce {
            state.copy(isLoading = false)
        }
        postSideEffect(CategoryManagementContract.SideEffect.CreateCategorySuccess)
        // Starts a separate intent job and does not wait for it, so the refresh runs
        // on its own.
        model.loadCategories()
    }

    // For Result.failure(e), isSuccess is false, so only this branch runs. For
    // Result.success, this returns null and only the branch above runs.
    value.exceptionOrNull()?.let { e ->
        reduce {
            state.copy(isLoading = false)
        }
        postSideEffect(CategoryManagementContract.SideEffect.ShowError(e))
    }
}
