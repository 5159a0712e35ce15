/*
 * Describes a staff management screen as three nested type groups. State is an immutable snapshot
 * of loading flags, language, staff, areas and a map from a Long key to a list of Long ids. Intent
 * lists the requests the screen can make, and SideEffect lists one-time outcomes. All three build
 * on BaseContract's marker types.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.Area
import cn.com.garmerio.psr_boss_assistant.data.Staff

/**
 * Has no members of its own and only serves as a namespace for the nested types.
 */
abstract class StaffManagementContract {
    /**
     * 员工管理数据类型
     */
    data class State(
        val isLoading: Boolean,
        val hasLoaded: Boolean,
        val languageTag: String,
        val staffList: List<Staff>,
        val areaList: List<Area> = emptyList(),
        val staffAreaMap: Map<Long, List<Long>> = emptyMap(),
        val isBusy: Boolean = false,
        val deletingStaff: Boolean = false,
        val isEmpty: Boolean = false,
        val selectedStaff: Staff? = null,
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starts not loading and not loaded, with language "zh" and empty staff, area and map
             * defaults.
             */
            fun initial() = State(
                isLoading = false,
                hasLoaded = false,
                languageTag = "zh",
                staffList = emptyList()
            )
        }
    }

    /**
     * Only CreateStaff takes a password, and UpdateStaff omits one, so password changes go through
     * ResetPassword by staff id.
     */
    sealed class Intent : BaseContract.Intent {
        /** 加载员工数据 */
        data object LoadStaffs : Intent()

        /** 加载区域数据 */
        data object LoadAreas : Intent()

        /** 新建员工 */
        data class CreateStaff(
            val nameZh: String,
            val nameUg: String,
            val phone: String,
            val password: String,
            val canReturnFood: Boolean,
            val canGiftFood: Boolean,
            val areaIds: List<Long> = emptyList(),
        ) : Intent()

        /** 修改员工 */
        data class UpdateStaff(
            val staff: Staff,
            val nameZh: String,
            val nameUg: String,
            val phone: String,
            val canReturnFood: Boolean,
            val canGiftFood: Boolean,
            val areaIds: List<Long> = emptyList(),
        ) : Intent()

        /** 重置密码 */
        data class ResetPassword(val staffId: Long, val password: String) : Intent()

        /** 删除员工 */
        data class DeleteStaff(val staffId: Long) : Intent()
    }

    /**
     * Each write intent has a matching success effect, but the loads have none.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
        data object CreateStaffSuccess : SideEffect()
        data object UpdateStaffSuccess : SideEffect()
        data object ResetPasswordSuccess : SideEffect()
        data object DeleteStaffSuccess : SideEffect()
    }

}
