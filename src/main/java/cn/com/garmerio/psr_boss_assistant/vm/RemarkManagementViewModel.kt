/*
 * Manages the food and order remark lists behind one screen, turning each intent into a coroutine
 * job that reduces an immutable state and posts one-shot side effects such as errors and success
 * messages. Each job runs through its handler file against RemarkRepo: loading fetches both lists
 * into state; create and sort reload afterwards, while update and delete edit the local list in
 * place. Sort mode moves the current list in state, save sends it in order, and exiting without a
 * save reloads the stored order.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.Remark
import cn.com.garmerio.psr_boss_assistant.network.repo.RemarkRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class RemarkManagementViewModel :
    BaseViewModel<RemarkManagementContract.State, RemarkManagementContract.Intent, RemarkManagementContract.SideEffect>() {

    override fun initialState(): RemarkManagementContract.State {
        return RemarkManagementContract.State.initial()
    }

    /**
     * The when is used as an expression, so it must stay exhaustive; every new Intent subtype
     * needs a branch here that returns the Job built by intent.
     */
    override fun handleIntents(intent: RemarkManagementContract.Intent): Job = when (intent) {
        RemarkManagementContract.Intent.LoadRemarks -> loadRemarks()
        is RemarkManagementContract.Intent.SelectType -> selectType(intent.type)
        is RemarkManagementContract.Intent.CreateRemark -> createRemark(
            type = intent.type,
            nameZh = intent.nameZh,
            nameUg = intent.nameUg
        )

        is RemarkManagementContract.Intent.UpdateRemark -> updateRemark(
            type = intent.type,
            remark = intent.remark,
            nameZh = intent.nameZh,
            nameUg = intent.nameUg
        )

        is RemarkManagementContract.Intent.DeleteRemark -> deleteRemark(
            type = intent.type,
            remarkId = intent.remarkId
        )

        RemarkManagementContract.Intent.EnterSortMode -> enterSortMode()
        RemarkManagementContract.Intent.ExitSortMode -> exitSortMode()
        is RemarkManagementContract.Intent.MoveRemark -> moveRemark(
            fromIndex = intent.fromIndex,
            toIndex = intent.toIndex
        )
        RemarkManagementContract.Intent.SaveRemarkSort -> saveRemarkSort()
    }

    // Each handler below runs in its own `intent {}` and calls the handler file of the same job;
    // `this.` names the Syntax receiver, so the call reaches the handler and not this member.
    internal fun loadRemarks(): Job = intent { this.loadRemarks() }

    private fun selectType(type: RemarkType): Job = intent {
        // Reselecting the current type returns early, so an active sort and its pending order
        // survive.
        if (state.selectedType == type) return@intent
        SelectTypeAction(type)(this)
    }

    private fun enterSortMode(): Job = intent { this.enterSortMode() }

    /**
     * Leaving without saving reloads the lists, so the order stored on the server is shown again.
     */
    private fun exitSortMode(): Job = intent {
        this.exitSortMode()
        this.loadRemarks()
    }

    private fun moveRemark(fromIndex: Int, toIndex: Int): Job = intent { this.moveRemark(fromIndex, toIndex) }

    private fun createRemark(type: RemarkType, nameZh: String, nameUg: String): Job = intent {
        createRemarkIntent(nameZh, nameUg, type, this@RemarkManagementViewModel)
    }

    private fun updateRemark(
        type: RemarkType,
        remark: Remark,
        nameZh: String,
        nameUg: String
    ): Job = intent {
        updateRemarkIntent(nameZh, nameUg, type, this@RemarkManagementViewModel, remark)
    }

    private fun deleteRemark(type: RemarkType, remarkId: Int): Job = intent { this.deleteRemark(type, remarkId) }

    private fun saveRemarkSort(): Job = intent {
        // Saving outside sort mode does nothing.
        if (!state.isSortMode) return@intent

        // Ids go out in display order, for example [B,C,A] sends B's id first.
        val sortedIds = state.getCurrentRemarks().map { it.id }
        // The endpoint follows the type selected at the moment of saving.
        val sourceFlow: Flow<Result<Unit>> = when (state.selectedType) {
            RemarkType.Food -> RemarkRepo.sortFoodRemarks(sortedIds)
            RemarkType.Order -> RemarkRepo.sortOrderRemarks(sortedIds)
        }

        sourceFlow
            .onStart { StartLoadingAction(this@intent)() }
            .catch { e -> saveRemarkSortFailure(e) }
            .collect(SaveRemarkSortCollector(this, this@RemarkManagementViewModel))
    }

    /**
     * Returns true when either name matches any existing remark. Existing names are trimmed but
     * the inputs are not: a stored " Spicy " matches "Spicy" but not " Spicy". Blank inputs are
     * never compared, and remarks with a null name never match.
     */
    internal fun hasDuplicatedRemarkName(
        remarks: List<Remark>,
        nameZh: String,
        nameUg: String
    ): Boolean {
        if (remarks.isEmpty()) return false
        for (existing in remarks) {
            if (nameZh.isNotBlank() && existing.name_zh?.trim() == nameZh) {
                return true
            }
            if (nameUg.isNotBlank() && existing.name_ug?.trim() == nameUg) {
                return true
            }
        }
        return false
    }
}
