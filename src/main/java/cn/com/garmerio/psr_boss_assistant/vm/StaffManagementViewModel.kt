/*
 * Drives the staff management screen by having handleIntents route each Intent to a private
 * handler that runs inside intent and collects a flow of Result from StaffRepo. Successful
 * results are folded into State through reduce: the staff list, the area list and the
 * isLoading flag. Both exceptions thrown by a flow and failed Results become ShowError side
 * effects, and State is left unchanged. Create and update refresh the screen by running loadStaffs
 * again, delete edits the cached list in place, and a password reset changes no State at all.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.Staff
import cn.com.garmerio.psr_boss_assistant.network.repo.StaffRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

/**
 * 员工管理 ViewModel
 * 
 * 使用 MVI 架构模式，所有状态通过 State 管理，所有操作通过 Intent 触发
 */
class StaffManagementViewModel : BaseViewModel<StaffManagementContract.State, StaffManagementContract.Intent, StaffManagementContract.SideEffect>() {

    override fun initialState(): StaffManagementContract.State = StaffManagementContract.State.initial()

    /**
     * The when is exhaustive over Intent, so every handler must return the Job produced by its
     * intent block.
     */
    override fun handleIntents(intent: StaffManagementContract.Intent): Job = when (intent) {
        StaffManagementContract.Intent.LoadStaffs -> loadStaffs()
        StaffManagementContract.Intent.LoadAreas -> loadAreas()
        is StaffManagementContract.Intent.CreateStaff -> createStaff(
            nameZh = intent.nameZh,
            nameUg = intent.nameUg,
            phone = intent.phone,
            password = intent.password,
            canReturnFood = intent.canReturnFood,
            canGiftFood = intent.canGiftFood,
            areaIds = intent.areaIds
        )
        is StaffManagementContract.Intent.UpdateStaff -> updateStaff(
            staff = intent.staff,
            nameZh = intent.nameZh,
            nameUg = intent.nameUg,
            phone = intent.phone,
            canReturnFood = intent.canReturnFood,
            canGiftFood = intent.canGiftFood,
            areaIds = intent.areaIds
        )
        is StaffManagementContract.Intent.DeleteStaff -> deleteStaff(intent.staffId)
        is StaffManagementContract.Intent.ResetPassword -> resetPassword(intent.staffId, intent.password)
    }

    /**
     * Every successful emission replaces the whole staffs list rather than merging into it, so the
     * latest emission wins.
     */
    fun loadStaffs(): Job = intent {
        StaffRepo.getStaffs()
            .onStart { startStaffsLoading(LocalSettingUtils.currentLanguageTag) }
            .catch { e -> onStaffsLoadError(e) }
            .collect(StaffsCollector(this))
    }

    /**
     * Follows the same pattern as loadStaffs, but fills the areas list that is used to pick
     * areaIds for create and update.
     */
    private fun loadAreas(): Job = intent {
        this.loadAreas()
    }

    private fun createStaff(
        nameZh: String,
        nameUg: String,
        phone: String,
        password: String,
        canReturnFood: Boolean,
        canGiftFood: Boolean,
        areaIds: List<Long>
    ): Job = intent {
        createStaffAction(nameZh, nameUg, phone, password, canReturnFood, canGiftFood, this@StaffManagementViewModel, areaIds)
    }

    private fun updateStaff(
        staff: Staff,
        nameZh: String,
        nameUg: String,
        phone: String,
        canReturnFood: Boolean,
        canGiftFood: Boolean,
        areaIds: List<Long>
    ): Job = intent {
        this.updateStaff(nameZh, nameUg, phone, staff, canReturnFood, canGiftFood, areaIds, this@StaffManagementViewModel)
    }

    private fun deleteStaff(staffId: Long): Job = intent {
        DeleteStaffIntent(staffId).run(this)
    }

    private fun resetPassword(staffId: Long, password: String): Job = intent {
        resetPassword(this, password, staffId)
    }
}
