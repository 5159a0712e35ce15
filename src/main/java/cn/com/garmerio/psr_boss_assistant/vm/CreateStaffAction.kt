/*
 * Validates the create-staff form inside an Orbit intent and starts the create request only if
 * every check passes. Each input is trimmed first. A failed check posts a ShowError with an
 * IllegalArgumentException and returns, so at most one message appears and no request is sent. In
 * the request flow, CreateStaffOnStart runs before emission, CreateStaffErrorHandler handles
 * thrown errors and CreateStaffCollector handles the Result.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.StaffRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

// 创建员工
suspend fun Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>.createStaffAction(
    nameZh: String, nameUg: String, phone: String, password: String, canReturnFood: Boolean,
    canGiftFood: Boolean, model: StaffManagementViewModel, areaIds: List<Long>) {
    val trimmedNameZh = nameZh.trim()
    val trimmedNameUg = nameUg.trim()
    val trimmedPhone = phone.trim()
    val trimmedPassword = password.trim()

    // 数据校验
    if (trimmedNameZh.isBlank() && trimmedNameUg.isBlank()) {
        // One name in either field is enough; the input is rejected only when both trimmed names
        // are blank.
        postSideEffect(
            StaffManagementContract.SideEffect.ShowError(
                IllegalArgumentException("请输入员工姓名")))
        return
    }

    if (trimmedPhone.isBlank()) {
        postSideEffect(
            StaffManagementContract.SideEffect.ShowError(
                IllegalArgumentException("请输入手机号")))
        return
    }

    // 手机号必须是11位数字
    val isChineseLocalPhone = trimmedPhone.length == 11
            && trimmedPhone.all { it.isDigit() }

    // For example, "1381234567" (10 digits) and "138-1234-5678" fail this check, while
    // "13812345678" passes.
    if (!isChineseLocalPhone) {
        postSideEffect(
            StaffManagementContract.SideEffect.ShowError(
                IllegalArgumentException("手机号无效")))
        return
    }

    // 检查是否已有相同手机号的员工
    if (state.staffList.any { staff -> staff.phone == trimmedPhone }) {
        // Duplicates are found only among the staff already loaded into state.staffList.
        postSideEffect(
            StaffManagementContract.SideEffect.ShowError(
                IllegalArgumentException("已存在相同手机号的员工")))
        return
    }

    if (trimmedPassword.isBlank()) {
        postSideEffect(
            StaffManagementContract.SideEffect.ShowError(
                IllegalArgumentException("请输入密码")))
        return
    }

    // The limits apply after trimming, so lengths 6 to 32 pass; for example, " abc12 " trims to 5
    // characters and is rejected.
    if (trimmedPassword.length < 6) {
        postSideEffect(
            StaffManagementContract.SideEffect.ShowError(
                IllegalArgumentException("密码不能少于6位")))
        return
    }

    if (trimmedPassword.length > 32) {
        postSideEffect(
            StaffManagementContract.SideEffect.ShowError(
                IllegalArgumentException("密码不能超过32位")))
        return
    }

    StaffRepo.createStaff(trimmedNameZh, trimmedNameUg, trimmedPhone, trimmedPassword,
        canReturnFood, canGiftFood)
        .onStart(CreateStaffOnStart(this))
        .catch(CreateStaffErrorHandler(this))
        .collect(CreateStaffCollector(this, model, areaIds))
}
