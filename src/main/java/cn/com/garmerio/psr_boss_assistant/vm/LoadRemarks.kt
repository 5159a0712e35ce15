/*
 * Loads order remarks and then food remarks from RemarkRepo, gathering every emitted result into
 * two lists, and stores both in the remark-management state with the current language tag. A
 * failure anywhere aborts the whole load, so neither list is replaced; loading is cleared and
 * ShowError is posted.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.Remark
import cn.com.garmerio.psr_boss_assistant.network.repo.RemarkRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<RemarkManagementContract.State, RemarkManagementContract.SideEffect>.loadRemarks() {
    val language = LocalSettingUtils.currentLanguageTag
    // The loading indicator is only shown until the first successful load
    reduce { state.copy(isLoading = !state.hasLoaded, languageTag = language) }

    runCatching {
        val orderRemarks = mutableListOf<Remark>()
        val foodRemarks = mutableListOf<Remark>()
        // Collection is sequential, so food remarks are fetched only after the order flow
        // completes. getOrThrow turns a failed emission into an exception that runCatching
        // catches.
        RemarkRepo.getOrderRemarks().collect(OrderRemarksCollector(orderRemarks))
        RemarkRepo.getFoodRemarks().collect(FoodRemarksCollector(foodRemarks))
        orderRemarks to foodRemarks
    }.onSuccess { (orderRemarks, foodRemarks) ->
        reduce {
            state.copy(
                isLoading = false,
                hasLoaded = true,
                languageTag = language,
                orderRemarks = orderRemarks,
                foodRemarks = foodRemarks
            )
        }
    }.onFailure { exception ->
        reduce { state.copy(isLoading = false) }
        // hasLoaded and the earlier lists stay untouched, so previously loaded remarks remain
        // shown after a failed refresh.
        postSideEffect(RemarkManagementContract.SideEffect.ShowError(exception))
    }
}
