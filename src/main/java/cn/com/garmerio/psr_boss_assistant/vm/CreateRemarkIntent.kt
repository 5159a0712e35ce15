/*
 * Creates an order or food remark inside an Orbit intent. Both names are trimmed and validated,
 * then checked for duplicates against the state list for the chosen type, and only then is the
 * matching repository flow collected. The flow's start and thrown errors go to StartLoadingAction
 * and UpdateRemarkErrorAction. A success or failure result clears isLoading and posts a side effect,
 * and success also calls model.loadRemarks.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Remark
import cn.com.garmerio.psr_boss_assistant.network.repo.RemarkRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 创建备注
 */
suspend fun Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>.createRemarkIntent(
    nameZh: String,
    nameUg: String,
    type: RemarkType,
    model: RemarkManagementViewModel
) {
    val zhName = nameZh.trim()
    val ugName = nameUg.trim()
    // Rejects input only when both names are blank, so one language alone is accepted; for
    // example, "  " and " Tea " passes as "" and "Tea".
    if (zhName.isBlank() && ugName.isBlank()) {
        postSideEffect(
            RemarkManagementContract.SideEffect.ShowError(
                IllegalArgumentException("请输入备注名称")
            )
        )
        return
    }

    // 检查名称是否重复
    val existingRemarks = if (type == RemarkType.Order) state.orderRemarks else state.foodRemarks
    if (model.hasDuplicatedRemarkName(existingRemarks, zhName, ugName)) {
        postSideEffect(RemarkManagementContract.SideEffect.ShowError(IllegalArgumentException("已存在相同名称的备注")))
        return
    }

    val remark = Remark(name_zh = zhName, name_ug = ugName)
    val flow = if (type == RemarkType.Order) {
        RemarkRepo.createOrderRemark(remark)
    } else {
        RemarkRepo.createFoodRemark(remark)
    }
    flow.onStart { StartLoadingAction(this@createRemarkIntent)() }
        .catch { e -> UpdateRemarkErrorAction(this@createRemarkIntent)(e) }
        .collect {
            it.onSuccess {
                // Both result branches clear isLoading before posting their side effect.
                reduce { state.copy(isLoading = false) }
                postSideEffect(RemarkManagementContract.SideEffect.CreateRemarkSuccess)
                model.loadRemarks()
            }.onFailure {
                reduce { state.copy(isLoading = false) }
                postSideEffect(
                    RemarkManagementContract.SideEffect.ShowError(it)
                )
            }
        }
}
