/*
 * Turns each category-management intent into a job started through intent {} and returns that Job.
 * Most handlers hand off to a function of the same name with an Intent suffix. Creation is handled
 * here: it collects a request flow, keeps isCreateCategoryLoading up to date, posts success or
 * error side effects, and reloads the list after a successful create.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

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
            is CategoryManagementContract.Intent.UpdateCategory -> updateCategory(intent.category, intent.nameZh, intent.nameUg)
            is CategoryManagementContract.Intent.DeleteCategory -> deleteCategory(intent.categoryId)
        }
    }

    /**
     * This is internal rather than private, and createCategory calls it after a successful create.
     */
    internal fun loadCategories() = intent {
        loadCategoriesIntent()
    }

    private fun enterSortMode() = intent {
        enterSortModeIntent()
    }

    private fun exitSortMode() = intent {
        exitSortModeIntent()
    }

    private fun moveCategory(fromIndex: Int, toIndex: Int) = intent {
        moveCategoryIntent(fromIndex, toIndex)
    }

    private fun createCategory(nameZh: String, nameUg: String) = intent {
        createCategoryRequest(nameZh, nameUg)
            .onStart {
                reduce {
                    state.copy(isCreateCategoryLoading = true)
                }
            }
            .catch { e ->
                reduce {
                    // Catches exceptions thrown upstream in the flow, clears the flag and reports
                    // the error.
                    state.copy(isCreateCategoryLoading = false)
                }
                postSideEffect(CategoryManagementContract.SideEffect.ShowError(e))
            }
            .collect { value ->
                // 创建成功后刷新分类列表
                if (value.isSuccess) {
                    reduce {
                        state.copy(isCreateCategoryLoading = false)
                    }
                    postSideEffect(CategoryManagementContract.SideEffect.CreateCategorySuccess)
                    // Starts a separate intent job and does not wait for it, so the refresh runs
                    // on its own.
                    loadCategories()
                }

                // For Result.failure(e), isSuccess is false, so only this branch runs. For
                // Result.success, this returns null and only the branch above runs.
                value.exceptionOrNull()?.let { e ->
                    reduce {
                        state.copy(isCreateCategoryLoading = false)
                    }
                    postSideEffect(CategoryManagementContract.SideEffect.ShowError(e))
                }
            }
    }

    private fun updateCategory(category: FoodCategory, nameZh: String, nameUg: String) = intent {
        // The two names come before the category here, unlike in updateCategory's own parameters.
        updateCategoryIntent(nameZh, nameUg, category)
    }

    private fun deleteCategory(categoryId: Long) = intent {
        deleteCategoryIntent(categoryId)
    }

    private fun saveCategorySort() = intent {
        saveCategorySortIntent()
    }

}
