/*
 * Checks the edited staff fields inside an Orbit intent, then sends the update through StaffRepo
 * and reports the result as side effects. Each failed check posts ShowError and returns before any
 * network call. A successful response makes the passed view model reload the staff list and update
 * the area assignment.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Staff
import cn.com.garmerio.psr_boss_assistant.network.repo.StaffRepo
import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementContract.SideEffect
import cn.com.garmerio.psr_boss_assistant.vm.StaffManagementContract.State
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.updateStaff(
    nameZh: String,
    nameUg: String,
    phone: String,
    staff: Staff,
    canReturnFood: Boolean,
    canGiftFood: Boolean,
    areaIds: List<Long>,
    model: StaffManagementViewModel
) {
    // The trimmed values are both checked and sent, so surrounding spaces never reach the
    // repository.
    val name_zh = nameZh.trim()
    val name_ug = nameUg.trim()
    val phone = phone.trim()
    // Either name on its own is enough; the check fails only when both are blank.
    if (name_zh.isBlank() && name_ug.isBlank()) {
        postSideEffect(SideEffect.ShowError(IllegalArgumentException("请输入员工姓名")))
        return
    }
    if (phone.isBlank()) {
        postSideEffect(SideEffect.ShowError((IllegalArgumentException("请输入手机号"))))
        return
    }
    // For example, "1381234567" has 10 characters and is rejected, and an 11-character value
    // containing a dash fails the digit check.
    if (phone.length != 11 || phone.any { !it.isDigit() }) {
        postSideEffect(SideEffect.ShowError(IllegalArgumentException("手机号无效")))
        return
    }
    // Skipping the same id lets a staff member keep their own unchanged phone.
    if (state.staffList.any { 
            it.id != staff.id &&
            it.phone == phone }) {
        postSideEffect(SideEffect.ShowError(IllegalArgumentException("已存在相同手机号的员工")))
        return
    }
    StaffRepo
        .updateStaff(staff.id!!, name_zh, name_ug, phone, canReturnFood, canGiftFood)
        .onStart {
            markUpdateStarted(this@updateStaff)
        }
        .catch {
            handleUpdateError(this@updateStaff, it)
        }
        .collect(UpdateStaffCollector(this, staff, areaIds, model))
}
