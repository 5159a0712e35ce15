/*
 * Drives the staff management screen by having handleIntents route each Intent to a private
 * handler that runs inside intent and collects a flow of Result from StaffRepository. Successful
 * results are folded into State through reduce: the staff list, the area list and the
 * isLoadingStaffs flag. Both exceptions thrown by a flow and failed Results become ShowError side
 * effects, and State is left unchanged. Create and update refresh the screen by running loadStaffs
 * again, delete edits the cached list in place, and a password reset changes no State at all.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.Staff
import cn.com.garmerio.psr_boss_assistant.data.StaffRepository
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
    private fun loadStaffs(): Job = intent {
        StaffRepository.getStaffs()
            .catch { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
            .collect { result ->
                result.onSuccess { staffs -> reduce { state.copy(staffs = staffs) } }
                    .onFailure { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
            }
    }

    /**
     * Follows the same pattern as loadStaffs, but fills the areas list that is used to pick
     * areaIds for create and update.
     */
    private fun loadAreas(): Job = intent {
        StaffRepository.getAreas()
            .catch { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
            .collect { result ->
                result.onSuccess { areas -> reduce { state.copy(areas = areas) } }
                    .onFailure { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
            }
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
        // Only createStaff sets isLoadingStaffs. The flag is cleared on a thrown error and again
        // on each emitted result, before area assignment begins, so it does not cover the
        // setStaffAreas call.
        StaffRepository.createStaff(nameZh, nameUg, phone, password, canReturnFood, canGiftFood)
            .onStart { reduce { state.copy(isLoadingStaffs = true) } }
            .catch { e ->
                reduce { state.copy(isLoadingStaffs = false) }
                // The catch clears the flag before posting the error; without that step a failed
                // flow would leave the loading state stuck at true.
                postSideEffect(StaffManagementContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                reduce { state.copy(isLoadingStaffs = false) }
                // If setStaffAreas fails, the new staff member still exists with no areas, and
                // only an error is posted because the list is not reloaded. loadStaffs starts its
                // own Job, whose return value is discarded, so this block does not wait for the
                // refresh.
                result.onSuccess { staff ->
                    // 员工创建成功后再分配区域，完成后刷新员工列表
                    StaffRepository.setStaffAreas(staff.id, areaIds)
                        .catch { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
                        .collect { areaResult ->
                            areaResult.onSuccess { loadStaffs() }
                                .onFailure { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
                        }
                }.onFailure { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
            }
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
        // The areaIds are handed to the repository together with the other fields, in one call.
        // The full list is then reloaded because several fields of the Staff may have changed.
        StaffRepository.updateStaff(staff, nameZh, nameUg, phone, canReturnFood, canGiftFood, areaIds)
            .catch { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
            .collect { result ->
                result.onSuccess { loadStaffs() }
                    .onFailure { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
            }
    }

    private fun deleteStaff(staffId: Long): Job = intent {
        // A success removes the staff member locally instead of reloading. For example, ids [1, 2,
        // 3] with staffId 2 become [1, 3], and an id that is not in the list leaves it unchanged.
        StaffRepository.deleteStaff(staffId)
            .catch { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
            .collect { result ->
                result.onSuccess { reduce { state.copy(staffs = state.staffs.filterNot { it.id == staffId }) } }
                    .onFailure { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
            }
    }

    private fun resetPassword(staffId: Long, password: String): Job = intent {
        // A success neither changes State nor posts a side effect, so only failures are visible to
        // the screen.
        StaffRepository.resetPassword(staffId, password)
            .catch { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
            .collect { result ->
                result.onFailure { e -> postSideEffect(StaffManagementContract.SideEffect.ShowError(e)) }
            }
    }
}
