/*
 * Validates and saves an edited remark inside an Orbit intent, then updates the matching list in
 * state. Both names are trimmed, and the edit is rejected when both are blank or when another
 * remark of the same type already has a matching name; each rejection posts only a ShowError side
 * effect. Valid input goes to the repository save flow chosen by type. Start and thrown-error
 * handling is left to StartLoadingAction and UpdateRemarkErrorAction, while each Result emitted by
 * the flow clears isLoading and posts either success or an error.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Remark
import cn.com.garmerio.psr_boss_assistant.network.repo.RemarkRepo
import cn.com.garmerio.psr_boss_assistant.vm.RemarkManagementContract.SideEffect
import cn.com.garmerio.psr_boss_assistant.vm.RemarkManagementContract.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.updateRemarkIntent(
    nameZh: String,
    nameUg: String,
    type: RemarkType,
    model: RemarkManagementViewModel,
    remark: Remark,
) {
    val trimZh = nameZh.trim()
    val trimUg = nameUg.trim()
    // Only the case where both names are blank is rejected, so one name is enough: "  " and "Tea"
    // passes, and nameZh is saved as an empty string.
    if (trimZh.isBlank() && trimUg.isBlank()) {
        postSideEffect(
            SideEffect.ShowError(
                IllegalArgumentException(
                    "请输入备注名称",
                ),
            ),
        )
        return
    }

    // Any type other than Order reads foodRemarks, so the duplicate check only compares remarks of
    // the same kind.
    val remarks = if (type == RemarkType.Order) state.orderRemarks else state.foodRemarks
    // The remark being edited must not count as its own duplicate
    val otherRemarks = remarks.filter { it.id != remark.id }
    if (model.hasDuplicatedRemarkName(otherRemarks, trimZh, trimUg)) {
        postSideEffect(
            SideEffect.ShowError(
                IllegalArgumentException(
                    "已存在相同名称的备注",
                ),
            ),
        )
        return
    }

    // The trimmed values are what get saved and put back into state, so stored names never carry
    // outer whitespace.
    val updatedRemark = remark.copy(name_zh = trimZh, name_ug = trimUg)
    val flow: Flow<Result<Unit>> = if (type == RemarkType.Order) {
        RemarkRepo.saveOrderRemark(updatedRemark)
    } else {
        RemarkRepo.saveFoodRemark(updatedRemark)
    }

    flow.onStart { StartLoadingAction(this@updateRemarkIntent)() }
        .catch { UpdateRemarkErrorAction(this@updateRemarkIntent)(it) }
        .collect { result ->
            result.onSuccess {
                // The edited remark is replaced by id in place rather than the list being
                // reloaded, so list order is kept; if that id is no longer in the list, the list
                // is left unchanged.
                reduce {
                    if (type == RemarkType.Order) {
                        state.copy(
                            isLoading = false,
                            orderRemarks = state.orderRemarks.map {
                                if (it.id == updatedRemark.id) {
                                    updatedRemark
                                } else {
                                    it
                                }
                            },
                        )
                    } else {
                        state.copy(
                            isLoading = false,
                            foodRemarks = state.foodRemarks.map {
                                if (it.id == updatedRemark.id) {
                                    updatedRemark
                                } else {
                                    it
                                }
                            },
                        )
                    }
                }
                postSideEffect(SideEffect.UpdateRemarkSuccess)
            }.onFailure { e ->
                reduce {
                    state.copy(isLoading = false)
                }
                postSideEffect(SideEffect.ShowError(e))
            }
        }
}
