/*
 * Collects AreaRepo.getAreas() into the staff-management container, sending flow errors to
 * LoadAreasCatch and each emission to LoadAreasCollector.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.AreaRepo
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>.loadAreas() {
    AreaRepo.getAreas().catch { LoadAreasCatch().run(it) }.collect(LoadAreasCollector(this))
}
