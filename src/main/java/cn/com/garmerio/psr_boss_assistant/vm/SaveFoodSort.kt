/*
 * Renumbers the visible foods by their list position and saves each one through the repository
 * while the loading flag is on. Only if every save succeeds does it copy the new order into state
 * and end sort mode.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import kotlinx.coroutines.flow.collect
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 保存排序
 * 遍历 state.foods ，重新构造 Food 对象，更新它的 sortOrder 字段，
 * 调用 FoodRepo 仓库的 saveFood 方法向后台提交请求
 * 全部成功后，更新 categories 字段对应分类的 foods 子列表，
 * 更新 foods 列表
 */
suspend fun Syntax<DishManagementContract.State, DishManagementContract.SideEffect>.saveFoodSort() {
    if (!state.isSortMode) return

    // 先重新构造 sortOrder 更新后的 Food 对象列表
    val newFoods = buildList {
        state.foods.forEachIndexed { index, food ->
            add(food.copy(sort = index + 1))
        }
    }

    val result = runCatching {
        // 先把表示读取状态状态设为 true，执行后台请求、更新界面，加载完成后再置为 false
        reduce {
            state.copy(hasLoaded = true)
        }
        newFoods.forEach {
            // Saves run one after another, and the first failure stops the rest, so earlier items
            // may already be saved.
            FoodRepo.saveFood(it).collect(SaveFoodSortCollector)
        }
    }

    result.getOrElse { e ->
        reduce {
            state.copy(hasLoaded = false)
        }
        postSideEffect(DishManagementContract.SideEffect.ShowError(e))
        // On failure the state keeps its old order and sort mode stays on.
        return
    }

    // 执行到这里，说明数据已经更新成功
    // 更新 categories 字段对应分类的 foods 子列表
    val newCategories = state.categories.mapIndexed { index, category ->
        if (index == state.activeCategoryIndex) {
            category.copy(foods = newFoods)
        } else category
    }

    // 更新界面需要的数据
    reduce {
        state.copy(
            hasLoaded = false,
            categories = newCategories,
            // 更新显示的菜单项列表
            foods = newFoods,
            // 排序调整完毕
            isSortMode = false,
        )
    }
}
