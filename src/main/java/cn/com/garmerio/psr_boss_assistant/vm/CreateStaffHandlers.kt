/*
 * The onStart, catch and nested area-save handlers that CreateStaffAction and CreateStaffCollector
 * plug into the create-staff flow (counterparts of MarkUpdateStarted, HandleUpdateError and the
 * area part of UpdateStaffCollector).
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Staff
import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementContract.SideEffect
import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/** 开始创建员工时标记加载中 */
internal fun CreateStaffOnStart(
    syntax: Syntax<State, SideEffect>,
): suspend FlowCollector<Result<Staff>>.() -> Unit = {
    syntax.reduce { state.copy(isLoading = true) }
}

/** 创建员工抛出异常时结束加载并显示错误 */
internal fun CreateStaffErrorHandler(
    syntax: Syntax<State, SideEffect>,
): suspend FlowCollector<Result<Staff>>.(Throwable) -> Unit = { e ->
    syntax.reduce { state.copy(isLoading = false) }
    syntax.postSideEffect(SideEffect.ShowError(e))
}

/** 保存员工区域抛出异常时显示错误 */
internal fun StaffAreasErrorHandler(
    syntax: Syntax<State, SideEffect>,
): suspend FlowCollector<Result<Unit>>.(Throwable) -> Unit = { e ->
    syntax.postSideEffect(SideEffect.ShowError(e))
}

/** 保存员工区域成功后刷新员工列表，失败时显示错误 */
internal class StaffAreasCollector(
    private val model: StaffManagementViewModel,
    private val syntax: Syntax<State, SideEffect>,
) : FlowCollector<Result<Unit>> {
    /**
     * Each emitted Result is handled here. Success reloads the staff list through loadStaffs. A
     * failure carried inside the Result posts ShowError, while thrown exceptions go to
     * StaffAreasErrorHandler instead. isLoading is left as it is on both paths.
     */
    override suspend fun emit(value: Result<Unit>) {
        value.onSuccess { model.loadStaffs() }
            .onFailure { e -> syntax.postSideEffect(SideEffect.ShowError(e)) }
    }
}
