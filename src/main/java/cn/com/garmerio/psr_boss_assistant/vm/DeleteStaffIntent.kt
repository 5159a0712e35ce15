/*
 * Deletes one staff member through StaffRepo and routes each stage to a helper. Start goes to
 * DeleteStaffOnStart, thrown exceptions go to DeleteStaffCatch, and emitted Results go to
 * DeleteStaffCollector.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.StaffRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 删除员工意图
 */
internal class DeleteStaffIntent(
    private val staffId: Long
) {
    suspend fun run(
        syntax: Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>
    ) {
        // onStart sits before catch, so an exception from the start step is also handled there.
        val flow = StaffRepo.deleteStaff(staffId)
            .onStart { 
                DeleteStaffOnStart(syntax).run()
            }
            .catch { e ->
                DeleteStaffCatch(syntax).run(e)
            }

        flow.collect(DeleteStaffCollector(syntax, staffId))
    }
}
