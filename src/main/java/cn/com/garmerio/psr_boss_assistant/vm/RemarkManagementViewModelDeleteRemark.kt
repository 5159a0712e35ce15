/*
 * Deletes one order or food remark through RemarkRepo and, when the repo reports success, drops
 * that id from the matching list in state. A failure clears isLoading and posts ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.RemarkRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 删除备注
 * 
 * @param type 备注类型
 * @param remarkId 备注的ID，用于在删除成功后从 UI 列表中精准剔除数据
 */
internal suspend fun Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>.deleteRemark(
    type: RemarkType,
    remarkId: Int
) {
    // The type picks the call: Order uses the order-remark delete, and every other type uses the
    // food-remark delete.
    val flow = if (type == RemarkType.Order) {
        RemarkRepo.deleteOrderRemark(remarkId)
    } else {
        RemarkRepo.deleteFoodRemark(remarkId)
    }

    flow.onStart { deleteRemarkOnStart() }
        .catch { deleteRemarkOnError(it) }
        .collect { result ->
            result.onSuccess {
                // 从对应列表中移除已删除的备注
                reduce {
                    // The same type check picks which list to filter. For example, remarks with
                    // ids 3, 5 and 7 and a remarkId of 5 leave 3 and 7, and any duplicates of 5
                    // are dropped too.
                    if (type == RemarkType.Order) {
                        state.copy(isLoading = false, orderRemarks = state.orderRemarks.filter { it.id != remarkId })
                    } else {
                        state.copy(isLoading = false, foodRemarks = state.foodRemarks.filter { it.id != remarkId })
                    }
                }
            }.onFailure { throwable ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(RemarkManagementContract.SideEffect.ShowError(throwable))
            }
        }
}
