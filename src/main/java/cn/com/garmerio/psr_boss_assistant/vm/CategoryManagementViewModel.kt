/*
 * Edits a food category's Chinese and Uyghur names and keeps the screen's state in an Orbit MVI
 * container. updateCategory trims and checks the names, then saves a copy of the category through
 * FoodRepo. It sets isLoading while the save runs. On success it swaps the new category into the
 * state list and posts UpdateCategorySuccess; on any error it posts ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import androidx.lifecycle.ViewModel
import cn.com.garmerio.psr_boss_assistant.data.FoodCategory
import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

class CategoryManagementViewModel : ViewModel(),
    ContainerHost<CategoryManagementContract.State, CategoryManagementContract.SideEffect> {

    /**
     * Starts from a default State; every later change goes through reduce on this container.
     */
    override val container =
        container<CategoryManagementContract.State, CategoryManagementContract.SideEffect>(
            CategoryManagementContract.State()
        )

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
        val updatedCategory = category.copy(nameZh = trimmedNameZh, nameUg = trimmedNameUg)

        // Errors thrown by the flow reach catch, while failed Results reach onFailure; both paths
        // reset isLoading so the loading state never sticks.
        FoodRepo.saveFoodCategory(updatedCategory)
            .onStart { reduce { state.copy(isLoading = true) } }
            .catch { e ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(CategoryManagementContract.SideEffect.ShowError(e))
            }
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
                }.onFailure { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(CategoryManagementContract.SideEffect.ShowError(e))
                }
            }
    }
}
