/*
 * Turns the dish management page's intents into state updates and one-off side effects, keeping
 * categories and the visible foods list in sync. handleIntents routes each intent to a private
 * handler, and each handler runs its work inside intent {}. Most handlers hand off to body
 * functions. Deletion calls FoodRepo directly, then updates both lists from a single snapshot.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

/**
 * 产品管理 ViewModel - MVI 模式实现
 *
 * **MVI 完整链路**：
 * 1. View 捕获用户交互，转化为 Intent（用户意图事件）并发送给 ViewModel
 * 2. ViewModel 处理 Intent，执行业务逻辑（调用协程接口），根据执行结果进行状态的下发
 *    同时，在需要产生唯一执行事件的地方，进行 SideEffect（副作用事件）的下发（一次性事件）
 * 3. View 订阅状态和副作用事件并进行响应消费
 *
 * @see DishManagementContract 产品管理页 MVI 契约定义
 */
class DishManagementViewModel : BaseViewModel<
        DishManagementContract.State,
        DishManagementContract.Intent,
        DishManagementContract.SideEffect
        >() {

    override fun initialState(): DishManagementContract.State {
        // The screen's starting state, before any intent has run, comes entirely from
        // State.initial().
        return DishManagementContract.State.initial()
    }

    /**
     * 处理 Intent（用户意图事件），分发给对应的处理函数
     */
    override fun handleIntents(intent: DishManagementContract.Intent): Job = when (intent) {
        is DishManagementContract.Intent.LoadCategoriesWithFoods -> loadCategoriesWithFoods()
        is DishManagementContract.Intent.SelectCategory -> selectCategory(intent.index)
        is DishManagementContract.Intent.SetFoodStatus -> setFoodStatus(intent.foodId, intent.enabled)
        is DishManagementContract.Intent.DeleteFood -> deleteFood(intent.foodId)
        // EnterSortMode and SaveFoodSort carry no data, so they are matched by equality instead of
        // an is-check.
        DishManagementContract.Intent.EnterSortMode -> enterSortMode()
        is DishManagementContract.Intent.MoveFood -> moveFood(intent.fromIndex, intent.toIndex)
        DishManagementContract.Intent.SaveFoodSort -> saveFoodSort()
    }

    /**
     * 加载栏目及其产品列表
     */
    private fun loadCategoriesWithFoods() = intent {
        loadCategoriesWithFoods()
    }

    /**
     * 选中左侧分类，刷新对应的 foods
     */
    private fun selectCategory(index: Int) = intent {
        selectCategory(index)
    }

    /**
     * 进入排序模式
     */
    private fun enterSortMode() = intent {
        // Only isSortMode changes here; categories, foods and the selected index are left as they
        // are.
        reduce { state.copy(isSortMode = true) }
    }

    /**
     * 排序模式下移动产品项
     */
    private fun moveFood(fromIndex: Int, toIndex: Int) = intent {
        moveFood(fromIndex, toIndex)
    }

    /**
     * 保存排序，退出排序模式
     */
    private fun saveFoodSort() = intent {
        saveFoodSort()
    }

    /**
     * 设置产品禁用/启用状态
     */
    private fun setFoodStatus(foodId: Long, enabled: Boolean) = intent {
        SetFoodStatusAction(enabled, foodId).run(this)
    }

    /**
     * 删除产品
     */
    private fun deleteFood(foodId: Long) = intent {
        FoodRepo.deleteFood(foodId)
            .onStart {
                // The request start sets hasLoaded, as saving the sort does, whatever it held before.
                reduce { state.copy(hasLoaded = true) }
            }
            .catch { e ->
                // A thrown error clears hasLoaded and is posted once as ShowError, so it is not
                // replayed from state.
                showSetFoodStatusError(e)
            }
            .collect { result ->
                result.onSuccess {
                    // The deleted id is filtered out of every category, so a food listed under
                    // several categories disappears from all of them.
                    val updatedCategories = state.categories.map { cat ->
                        cat.copy(foods = cat.foods.filter { it.id != foodId })
                    }
                    reduce {
                        state.copy(
                            categories = updatedCategories,
                            foods = updatedCategories.getOrNull(state.activeCategoryIndex)?.foods ?: emptyList(),
                            hasLoaded = false
                        )
                    }
                }.onFailure { e ->
                    // A failed result is handled exactly like a thrown error.
                    showSetFoodStatusError(e)
                }
            }
    }

}
