/*
 * Drives a screen for choosing which food items a printer is bound to. Load fills state with the
 * printer, the categories with their foods, this printer's bound food ids, and a count of how many
 * other printers bind each food. The toggle intents only rewrite sets held in state, and save
 * sends the current selection for the printerId that load stored. Load must therefore run before
 * save. Errors reach the UI as ShowError side effects.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import cn.com.garmerio.psr_boss_assistant.network.repo.PrinterRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch

/** 打印机-菜品绑定管理 ViewModel */
class PrinterBindViewModel : BaseViewModel<PrinterBindContract.State, PrinterBindContract.Intent, PrinterBindContract.SideEffect>() {
    override fun initialState(): PrinterBindContract.State = PrinterBindContract.State.initial()

    /**
     * Each intent maps to the Job started by its handler's intent block.
     */
    override fun handleIntents(intent: PrinterBindContract.Intent): Job {
        return when (intent) {
            is PrinterBindContract.Intent.Load -> load(intent.printerId)
            is PrinterBindContract.Intent.ToggleFood -> toggleFood(intent.foodId)
            is PrinterBindContract.Intent.ToggleCategory -> toggleCategory(intent.categoryId)
            is PrinterBindContract.Intent.ToggleCategoryAll -> toggleCategoryAll(intent.categoryId)
            PrinterBindContract.Intent.Save -> save()
        }
    }

    private fun load(printerId: Long) = intent {
        val lang = LocalSettingUtils.currentLanguageTag
        // The language tag and printer id are stored before any request, so later steps such as
        // save can read printerId from state.
        reduce { state.copy(languageTag = lang, printerId = printerId, isLoading = true) }

        // The flows are collected one after another, so the categories request starts only after
        // this printer flow completes.
        PrinterRepo.getPrinter(printerId).catch { e ->
            postSideEffect(PrinterBindContract.SideEffect.ShowError(e))
        }.collect { result ->
            result.onSuccess { printer ->
                reduce { state.copy(printer = printer) }
            }
            result.onFailure { e ->
                postSideEffect(PrinterBindContract.SideEffect.ShowError(e))
            }
        }

        FoodRepo.getCategoriesWithFoods().catch { e ->
            reduce { state.copy(isLoading = false) }
            postSideEffect(PrinterBindContract.SideEffect.ShowError(e))
        }.collect { result ->
            result.onSuccess { cats ->
                reduce { state.copy(categories = cats) }
            }
            // A failure ends in ShowError whether it comes as a thrown exception, caught above, or
            // as a failed Result.
            result.onFailure { e ->
                postSideEffect(PrinterBindContract.SideEffect.ShowError(e))
            }
        }

        PrinterRepo.getBindings(printerId).catch { e ->
            reduce { state.copy(isLoading = false) }
            postSideEffect(PrinterBindContract.SideEffect.ShowError(e))
        }.collect { result ->
            result.onSuccess { ids ->
                reduce { state.copy(isLoading = false, selectedFoodIds = ids) }
            }
            result.onFailure { e ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(PrinterBindContract.SideEffect.ShowError(e))
            }
        }

        // 加载其他打印机的绑定情况，忽略失败
        runCatching {
            PrinterRepo.getPrinters().collect { result ->
                result.onSuccess { (printers, _) ->
                    val other = printers.filter { it.id != printerId }
                    // Counts each food across the other printers. For example, if printers B and C
                    // both bind food 5, counts[5] becomes 2.
                    val counts = mutableMapOf<Long, Int>()
                    other.forEach { p ->
                        runCatching {
                            // Each printer's bindings are fetched in turn inside their own
                            // runCatching, so one failing printer is skipped and the counting
                            // continues.
                            PrinterRepo.getBindings(p.id).collect { res ->
                                res.onSuccess { ids -> ids.forEach { id -> counts[id] = (counts[id] ?: 0) + 1 } }
                            }
                        }
                    }
                    reduce { state.copy(foodOtherCount = counts) }
                }
            }
        }
    }

    private fun toggleFood(foodId: Long) = intent {
        val nc = state.selectedFoodIds.toMutableSet()
        // add returns false when the id is already present, so a second toggle removes it.
        if (!nc.add(foodId)) nc.remove(foodId)
        reduce { state.copy(selectedFoodIds = nc) }
    }

    private fun toggleCategory(categoryId: Long) = intent {
        val nc = state.collapsedCategoryIds.toMutableSet()
        if (!nc.add(categoryId)) nc.remove(categoryId)
        reduce { state.copy(collapsedCategoryIds = nc) }
    }

    private fun toggleCategoryAll(categoryId: Long) = intent {
        val cat = state.categories.find { it.id == categoryId } ?: return@intent
        val allIds = cat.foods.map { it.id }
        // A category with no foods never counts as all selected, so nothing changes. If foods 1
        // and 2 exist and only 1 is selected, both end up selected.
        val allSelected = allIds.isNotEmpty() && allIds.all { state.selectedFoodIds.contains(it) }
        val ns = state.selectedFoodIds.toMutableSet()
        // When every food in the category is already selected, all of them are cleared. Otherwise
        // the missing ones are added.
        if (allSelected) allIds.forEach { ns.remove(it) } else allIds.forEach { ns.add(it) }
        reduce { state.copy(selectedFoodIds = ns) }
    }

    private fun save() = intent {
        reduce { state.copy(isSaving = true) }
        // The selection is sent as a list, and saved becomes true only on a successful result.
        PrinterRepo.saveBindings(state.printerId, state.selectedFoodIds.toList()).catch { e ->
            reduce { state.copy(isSaving = false) }
            postSideEffect(PrinterBindContract.SideEffect.ShowError(e))
        }.collect { result ->
            result.onSuccess {
                reduce { state.copy(isSaving = false, saved = true) }
                postSideEffect(PrinterBindContract.SideEffect.ShowMessage("绑定已保存"))
            }
            result.onFailure { e ->
                reduce { state.copy(isSaving = false) }
                postSideEffect(PrinterBindContract.SideEffect.ShowError(e))
            }
        }
    }
}
