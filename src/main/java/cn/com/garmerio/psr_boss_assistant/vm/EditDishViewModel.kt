/*
 * Holds the state of the dish create/edit form and turns each screen intent into a new immutable
 * State. handleIntents sends every Intent to a private method that runs inside intent { }. Those
 * methods read state and replace it through reduce { state.copy(...) }. Text inputs such as price
 * and max pick stay as raw strings until save. Spec rows and taste-option rows are lists edited by
 * position. loadFood or loadCreateData fills the form and the category list first. saveFood then
 * rebuilds a Food from state, optionally uploads an image, and creates or updates the dish before
 * posting SaveSuccess.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplate
import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate
import cn.com.garmerio.psr_boss_assistant.vm.dish.DishOptionRow
import cn.com.garmerio.psr_boss_assistant.vm.dish.DishSpecRow
import kotlinx.coroutines.Job

class EditDishViewModel : BaseViewModel<EditDishContract.State, EditDishContract.Intent, EditDishContract.SideEffect>() {
    override fun initialState(): EditDishContract.State = EditDishContract.State.initial()

    /**
     * The when is used as an expression returning Job, so it must cover every Intent. Each branch
     * returns the Job created by that method's intent { } block.
     */
    override fun handleIntents(intent: EditDishContract.Intent): Job = when (intent) {
        is EditDishContract.Intent.LoadFood -> loadFood(intent.foodId)
        EditDishContract.Intent.LoadCreateData -> loadCreateData()
        is EditDishContract.Intent.ChangeNameZh -> changeNameZh(intent.value)
        is EditDishContract.Intent.ChangeNameUg -> changeNameUg(intent.value)
        is EditDishContract.Intent.ChangePrice -> changePrice(intent.value)
        is EditDishContract.Intent.SelectCategory -> selectCategory(intent.categoryId)
        is EditDishContract.Intent.SetStatus -> setStatus(intent.status)
        is EditDishContract.Intent.SetParticlable -> setParticlable(intent.isParticlable)
        is EditDishContract.Intent.AddSpecRow -> addSpecRow()
        is EditDishContract.Intent.UpdateSpecRow -> updateSpecRow(intent.index, intent.row)
        is EditDishContract.Intent.RemoveSpecRow -> removeSpecRow(intent.index)
        is EditDishContract.Intent.AddOptionRow -> addOptionRow()
        is EditDishContract.Intent.UpdateOptionRow -> updateOptionRow(intent.index, intent.row)
        is EditDishContract.Intent.RemoveOptionRow -> removeOptionRow(intent.index)
        is EditDishContract.Intent.SetOptionsMaxPick -> setOptionsMaxPick(intent.value)
        is EditDishContract.Intent.CopyOptionsFrom -> copyOptionsFrom(intent.foodId)
        EditDishContract.Intent.LoadTemplates -> loadTemplates()
        is EditDishContract.Intent.ApplySpecTemplate -> applySpecTemplate(intent.template)
        is EditDishContract.Intent.ApplyFlavorTemplate -> applyFlavorTemplate(intent.template)
        is EditDishContract.Intent.Save -> saveFood(intent.hasNewImage, intent.fileName, intent.bytes, intent.mimeType)
    }

    private fun changeNameZh(value: String) = intent {
        reduce { state.copy(nameZh = value) }
    }

    private fun changeNameUg(value: String) = intent {
        reduce { state.copy(nameUg = value) }
    }

    /**
     * Price is stored exactly as typed. No parsing happens here or in saveFood, which copies the
     * string straight into Food.price.
     */
    private fun changePrice(value: String) = intent {
        reduce { state.copy(price = value) }
    }

    private fun selectCategory(categoryId: Long) = intent {
        reduce { state.copy(categoryId = categoryId) }
    }

    private fun setStatus(status: Int) = intent {
        reduce { state.copy(status = status) }
    }

    private fun setParticlable(isParticlable: Int) = intent {
        reduce { state.copy(isParticlable = isParticlable) }
    }

    private fun addSpecRow() = intent {
        // at most 6 spec rows
        if (state.specRows.size >= 6) return@intent
        reduce { state.copy(specRows = state.specRows + DishSpecRow()) }
    }

    private fun updateSpecRow(index: Int, row: DishSpecRow) = intent {
        reduce {
            // An index matching no position leaves the list unchanged. For example, with 3 rows
            // and index 5, every row is kept as it was.
            state.copy(specRows = state.specRows.mapIndexed { i, it -> if (i == index) row else it })
        }
    }

    private fun removeSpecRow(index: Int) = intent {
        reduce {
            // Removing a row shifts the later rows down. From [a, b, c], removing index 1 gives
            // [a, c], and c is now at index 1. This matters because saveFood numbers specs by
            // their position.
            state.copy(specRows = state.specRows.filterIndexed { i, _ -> i != index })
        }
    }

    private fun addOptionRow() = intent {
        reduce {
            // Unlike spec rows, option rows have no upper limit.
            state.copy(dishOptions = state.dishOptions.copy(rows = state.dishOptions.rows + DishOptionRow()))
        }
    }

    private fun updateOptionRow(index: Int, row: DishOptionRow) = intent {
        reduce {
            state.copy(
                dishOptions = state.dishOptions.copy(
                    rows = state.dishOptions.rows.mapIndexed { i, it ->
                        if (i == index) row else it
                    }
                )
            )
        }
    }

    private fun removeOptionRow(index: Int) = intent {
        reduce {
            state.copy(
                dishOptions = state.dishOptions.copy(
                    rows = state.dishOptions.rows.filterIndexed { i, _ -> i != index }
                )
            )
        }
    }

    private fun setOptionsMaxPick(value: String) = intent { EditDishViewModelSetOptionsMaxPick(value)(this) }

    private fun loadCreateData() = intent { LoadCreateDataAction().run(this) }

    private fun loadFood(foodId: Long) = intent { this.loadFood(foodId) }

    private fun saveFood(
        hasNewImage: Boolean = false,
        fileName: String? = null,
        bytes: ByteArray? = null,
        mimeType: String? = null,
    ) = intent { EditDishViewModelSaveFood(hasNewImage, fileName, bytes, mimeType)(this) }

    private fun copyOptionsFrom(foodId: Long) = intent { this.copyOptionsFrom(foodId) }

    private fun loadTemplates() = intent { this.loadTemplates() }

    private fun applySpecTemplate(template: SpecTemplate) = intent { this.applySpecTemplate(template) }

    private fun applyFlavorTemplate(template: FlavorTemplate) = intent {
        // Chinese and Uyghur values are paired by index, and a missing Uyghur value becomes "".
        // Rows with both names blank are dropped. For example, zh [x, y, ""] with ug [p] gives
        // rows (x, p) and (y, ""), while the third is removed.
        val newRows = template.valuesZh.mapIndexed { i, zh ->
            DishOptionRow(nameZh = zh, nameUg = template.valuesUg.getOrNull(i) ?: "")
        }.filter { it.nameZh.isNotBlank() || it.nameUg.isNotBlank() }
        // A template that yields no rows leaves the existing option rows untouched.
        if (newRows.isNotEmpty()) {
            reduce {
                state.copy(
                    dishOptions = state.dishOptions.copy(
                        rows = newRows
                    )
                )
            }
        }
    }
}
