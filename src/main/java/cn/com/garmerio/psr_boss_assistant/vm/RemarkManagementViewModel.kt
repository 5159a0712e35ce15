/*
 * Manages the food and order remark lists behind one screen, turning each intent into a coroutine
 * job that reduces an immutable state and posts one-shot side effects such as errors and success
 * messages. Loading combines both repository lists into state; create, update and sort requests
 * reload afterwards, while delete edits the local list in place. Sort mode works on a separate
 * reorderedRemarks copy that moves rewrite, save sends in order, and loading, switching type or
 * exiting discards. Busy flags (isCreating, isSortingSave) and per-row id collections
 * (isUpdatingIds, isDeletingIds) are set before a request and cleared on both its success and
 * error paths.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.Remark
import cn.com.garmerio.psr_boss_assistant.network.repo.RemarkRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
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

    private fun loadRemarks(): Job = intent {
        // Clearing the previous error before subscribing keeps a stale failure from showing while
        // the retry runs.
        reduce { state.copy(isLoading = true, loadErrorCause = null) }

        // combine waits until both repository flows have emitted at least once, then pairs their
        // latest values on every later emission; an error from either flow ends the combined flow.
        combine(
            RemarkRepo.foodRemarks(),
            RemarkRepo.orderRemarks()
        ) { foodRemarks, orderRemarks ->
            foodRemarks to orderRemarks
        }
            .catch { e ->
                reduce {
                    // The cause is kept in state for the screen and also posted as a side effect
                    // so a transient message can be shown.
                    state.copy(
                        isLoading = false,
                        loadErrorCause = e
                    )
                }
                postSideEffect(RemarkManagementContract.SideEffect.ShowError(e))
            }
            .collect { (foodRemarks, orderRemarks) ->
                reduce {
                    // Every successful emission also leaves sort mode and drops reorderedRemarks,
                    // so a reload that arrives mid-sort discards the unsaved order.
                    state.copy(
                        isLoading = false,
                        loadErrorCause = null,
                        foodRemarks = foodRemarks,
                        orderRemarks = orderRemarks,
                        isSortMode = false,
                        reorderedRemarks = null
                    )
                }
            }
    }

    private fun selectType(type: RemarkType): Job = intent {
        // Reselecting the current type returns early, so an active sort and its pending order
        // survive.
        if (state.selectedType == type) return@intent
        // Switching type leaves sort mode because the pending order was built from the other
        // type's list.
        reduce {
            state.copy(
                selectedType = type,
                isSortMode = false,
                reorderedRemarks = null
            )
        }
    }

    private fun enterSortMode(): Job = intent {
        reduce {
            // The current list is copied as the starting order that later moves rearrange.
            state.copy(
                isSortMode = true,
                reorderedRemarks = state.currentRemarks
            )
        }
    }

    private fun exitSortMode(): Job = intent {
        reduce {
            state.copy(
                isSortMode = false,
                reorderedRemarks = null
            )
        }
    }

    private fun moveRemark(fromIndex: Int, toIndex: Int): Job = intent {
        // A mutable copy is built so the list held in state is never changed in place.
        val current = state.currentRemarks.toMutableList()
        // Out-of-range indices make the move a silent no-op; on an empty list every index is
        // rejected.
        if (fromIndex !in current.indices || toIndex !in current.indices) return@intent
        // Remove-then-insert shifts the items between the two positions: [A,B,C] with fromIndex 0
        // and toIndex 2 becomes [B,C] then [B,C,A]. toIndex is checked against the size before
        // removal, which is still legal because add accepts an index equal to the shrunken size.
        val moved = current.removeAt(fromIndex)
        current.add(toIndex, moved)
        reduce {
            // Sort mode is forced on, so a move works even if EnterSortMode was never sent.
            state.copy(
                reorderedRemarks = current.toList(),
                isSortMode = true
            )
        }
    }

    private fun createRemark(type: RemarkType, nameZh: String, nameUg: String): Job = intent {
        val sourceFlow: Flow<Result<Unit>> = when (type) {
            RemarkType.Food -> RemarkRepo.createFoodRemark(nameZh, nameUg)
            RemarkType.Order -> RemarkRepo.createOrderRemark(nameZh, nameUg)
        }

        sourceFlow
            .onStart {
                // onStart runs before the upstream request is made, so the flag is visible for the
                // whole call.
                reduce { state.copy(isCreating = true) }
            }
            .catch { e ->
                reduce { state.copy(isCreating = false) }
                postSideEffect(RemarkManagementContract.SideEffect.ShowError(e))
            }
            .collect {
                // The emitted value is not inspected; each emission clears the flag, posts the
                // success message and reloads.
                reduce { state.copy(isCreating = false) }
                postSideEffect(
                    RemarkManagementContract.SideEffect.CreateSuccess(R.string.remindAddSuccess)
                )
                // The reload runs as its own intent job and refreshes both lists, not just the
                // created type.
                loadRemarks()
            }
    }

    private fun updateRemark(
        type: RemarkType,
        remark: Remark,
        nameZh: String,
        nameUg: String
    ): Job = intent {
        reduce {
            state.copy(
                isUpdatingIds = state.isUpdatingIds + remark.id
            )
        }

        val sourceFlow: Flow<Unit> = when (type) {
            // Food updates pass the remark's existing children and isTemporary through unchanged,
            // so only the names are edited.
            RemarkType.Food -> RemarkRepo.updateFoodRemark(
                remarkId = remark.id,
                nameZh = nameZh,
                nameUg = nameUg,
                foodChild = remark.children,
                isTemporary = remark.isTemporary
            )

            RemarkType.Order -> RemarkRepo.updateOrderRemark(
                remarkId = remark.id,
                nameZh = nameZh,
                nameUg = nameUg
            )
        }

        sourceFlow
            .catch { e ->
                reduce {
                    // The id is removed on the error path too, so the row never stays marked as
                    // updating.
                    state.copy(
                        isUpdatingIds = state.isUpdatingIds - remark.id
                    )
                }
                postSideEffect(RemarkManagementContract.SideEffect.ShowError(e))
            }
            .collect {
                reduce {
                    state.copy(
                        isUpdatingIds = state.isUpdatingIds - remark.id
                    )
                }
                loadRemarks()
            }
    }

    private fun deleteRemark(type: RemarkType, remarkId: Int): Job = intent {
        reduce {
            state.copy(
                isDeletingIds = state.isDeletingIds + remarkId
            )
        }

        val sourceFlow: Flow<Unit> = when (type) {
            RemarkType.Food -> RemarkRepo.deleteFoodRemark(remarkId)
            RemarkType.Order -> RemarkRepo.deleteOrderRemark(remarkId)
        }

        sourceFlow
            .catch { e ->
                reduce {
                    state.copy(
                        isDeletingIds = state.isDeletingIds - remarkId
                    )
                }
                postSideEffect(RemarkManagementContract.SideEffect.ShowError(e))
            }
            .collect {
                // Drop the deleted remark from the local list instead of reloading
                reduce {
                    // filterNot drops every entry with that id from the matching type's list only;
                    // if no entry matches, the list is unchanged.
                    when (type) {
                        RemarkType.Food -> state.copy(
                            isDeletingIds = state.isDeletingIds - remarkId,
                            foodRemarks = state.foodRemarks.filterNot { it.id == remarkId }
                        )

                        RemarkType.Order -> state.copy(
                            isDeletingIds = state.isDeletingIds - remarkId,
                            orderRemarks = state.orderRemarks.filterNot { it.id == remarkId }
                        )
                    }
                }
            }
    }

    private fun saveRemarkSort(): Job = intent {
        // Saving outside sort mode does nothing, which also ignores a repeated save once the first
        // has started.
        if (!state.isSortMode) return@intent

        // Ids go out in display order, for example [B,C,A] sends B's id first.
        val sortedIds = state.currentRemarks.map { it.id }
        // The endpoint follows the type selected at the moment of saving.
        val sourceFlow: Flow<List<Remark>> = when (state.selectedType) {
            RemarkType.Food -> RemarkRepo.sortFoodRemarks(sortedIds)
            RemarkType.Order -> RemarkRepo.sortOrderRemarks(sortedIds)
        }

        sourceFlow
            .onStart {
                // Sort mode is left as soon as the request starts so no further moves are accepted
                // while it runs.
                reduce {
                    state.copy(
                        isSortingSave = true,
                        isSortMode = false
                    )
                }
            }
            .catch { e ->
                reduce {
                    // On failure sort mode returns and reorderedRemarks is left as it was, so the
                    // user can retry with the same order.
                    state.copy(
                        isSortingSave = false,
                        isSortMode = true
                    )
                }
                postSideEffect(RemarkManagementContract.SideEffect.ShowError(e))
            }
            .collect {
                // The list returned by the server is ignored; the reload fetches fresh data for
                // both types.
                reduce {
                    state.copy(
                        isSortingSave = false,
                        isSortMode = false,
                        reorderedRemarks = null
                    )
                }
                loadRemarks()
            }
    }

    /**
     * Returns true when either name matches any existing remark. Existing names are trimmed but
     * the inputs are not: a stored " Spicy " matches "Spicy" but not " Spicy". Blank inputs are
     * never compared, and remarks with a null name never match.
     */
    private fun hasDuplicatedRemarkName(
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
