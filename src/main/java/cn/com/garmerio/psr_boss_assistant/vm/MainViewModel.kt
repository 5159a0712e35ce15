/*
 * Drives the home screen: an intent either switches the selected tab or loads the dashboard.
 * Loading fetches the merchant, reads the staff and merchant names from local settings, then
 * collects today's trading totals, dish and category counts, area count, remark count, template
 * count and printer count. Each collect suspends until its flow completes, so the steps run in
 * order. Every step reduces a fresh copy of the state, and a
 * failed step leaves its fields at their previous values.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.network.repo.AreaRepo
import cn.com.garmerio.psr_boss_assistant.network.repo.BillRepo
import cn.com.garmerio.psr_boss_assistant.network.repo.FoodRepo
import cn.com.garmerio.psr_boss_assistant.network.repo.MerchantRepo
import cn.com.garmerio.psr_boss_assistant.network.repo.PrinterRepo
import cn.com.garmerio.psr_boss_assistant.network.repo.RemarkRepo
import cn.com.garmerio.psr_boss_assistant.network.repo.TemplateRepo
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import java.math.RoundingMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 主页面 ViewModel，负责首页数据加载与首页动作处理
 */
class MainViewModel : BaseViewModel<MainContract.State, MainContract.Intent, MainContract.SideEffect>() {

    override fun initialState(): MainContract.State = MainContract.State.initial()

    /**
     * The when returns the handler's job and must cover every MainContract.Intent, so a new intent
     * needs a branch here.
     */
    override fun handleIntents(intent: MainContract.Intent): Job {
        return when (intent) {
            is MainContract.Intent.LoadLocalData -> loadLocalData()
            is MainContract.Intent.SelectTab -> selectTab(intent.tab)
        }
    }

    private fun loadLocalData() = intent {
        // The restaurant's own data is fetched first and kept locally, where the names below and
        // the settings page read it.
        MerchantRepo.getMerchantInfo()
            .catch { }
            .collect { result -> result.onSuccess { LocalSettingUtils.setMerchantInfo(it) } }
        val languageTag = LocalSettingUtils.currentLanguageTag
        val staffInfo = LocalSettingUtils.staffInfo
        // With the "ug" language tag the Uyghur name comes first, otherwise the Chinese name. A
        // null or blank preferred name falls back to the other one, and if both are null the
        // result is empty.
        val staffName = if (languageTag == "ug") {
            staffInfo.name_ug?.takeIf { it.isNotBlank() } ?: staffInfo.name_zh
        } else {
            staffInfo.name_zh?.takeIf { it.isNotBlank() } ?: staffInfo.name_ug
        }.orEmpty()
        // 读取商户信息失败时沿用当前的餐厅名称
        val restaurantName = runCatching {
            val merchantInfo = LocalSettingUtils.merchantInfo
            if (languageTag == "ug") {
                merchantInfo.name_ug.ifBlank { merchantInfo.name_zh }
            } else {
                merchantInfo.name_zh.ifBlank { merchantInfo.name_ug }
            }
        }.getOrDefault(state.restaurantName)
        // A blank staff name keeps the current one instead of overwriting it.
        reduce { state.copy(restaurantName = restaurantName, staffName = staffName.ifBlank { state.staffName }) }
        // The empty catch swallows upstream exceptions so one failed request does not stop the
        // later loads. Failure results are skipped by onSuccess.
        BillRepo.getTodayTrading()
            .catch { }
            .collect { result ->
                result.onSuccess { todayTradingInfo ->
                    reduce {
                        state.copy(
                            todayRevenue = formatAmount(todayTradingInfo.total_price),
                            cashAmount = formatAmount(todayTradingInfo.in_cash),
                            wechatAmount = formatAmount(todayTradingInfo.in_wechat),
                            alipayAmount = formatAmount(todayTradingInfo.in_alipay),
                            memberBalanceAmount = formatAmount(todayTradingInfo.in_member_balance),
                            customerGiftAmount = formatAmount(todayTradingInfo.in_customer_gift)
                        )
                    }
                }
            }
        FoodRepo.getCategoriesWithFoods()
            .catch { }
            .collect { categoryResult ->
                categoryResult.onSuccess { categories ->
                    reduce {
                        state.copy(
                            menus = state.menus.map { menu ->
                                when (menu.navRoute) {
                                    // The dish badge is the total food count across all
                                    // categories; for example, categories holding 3 and 5 foods
                                    // give 8. The category badge is the number of categories.
                                    MainDestination.DishManagement.route -> menu.copy(
                                        count = categories.sumOf { category -> category.foods.size }
                                    )
                                    MainDestination.CategoryManagement.route -> menu.copy(count = categories.size)
                                    else -> menu
                                }
                            }
                        )
                    }
                }
            }
        AreaRepo.getAreas()
            .catch { }
            .collect { areaResult ->
                areaResult.onSuccess { areas ->
                    reduce {
                        state.copy(
                            menus = state.menus.map { menu ->
                                if (menu.navRoute == MainDestination.AreaManagement.route) {
                                    menu.copy(count = areas.size)
                                } else {
                                    menu
                                }
                            }
                        )
                    }
                }
            }
        // The badge changes only if both remark loads succeed, because getOrThrow turns a failure
        // into an exception that runCatching catches. It then shows their sum, so 2 order remarks
        // and 4 food remarks give 6. If a flow emits more than once, the size from its last
        // emission is used.
        runCatching {
            var orderRemarksCount = 0
            var foodDishRemarksCount = 0
            RemarkRepo.getOrderRemarks()
                .collect { result ->
                    orderRemarksCount = result.getOrThrow().size
                }
            RemarkRepo.getFoodRemarks()
                .collect { result ->
                    foodDishRemarksCount = result.getOrThrow().size
                }
            orderRemarksCount + foodDishRemarksCount
        }.onSuccess { count ->
            reduce {
                state.copy(
                    menus = state.menus.map { menu ->
                        if (menu.navRoute == MainDestination.RemarkManagement.route) {
                            menu.copy(count = count)
                        } else {
                            menu
                        }
                    }
                )
            }
        }
        // The template badge sums spec and flavour templates and the printer badge counts the
        // printers; like the remark badge, each changes only when all its loads succeed.
        runCatching {
            TemplateRepo.getSpecTemplates().first().getOrThrow().size +
                TemplateRepo.getFlavorTemplates().first().getOrThrow().size
        }.onSuccess { count -> setMenuCount(MainDestination.TemplateManagement.route, count) }
        runCatching { PrinterRepo.getPrinters().first().getOrThrow().first.size }
            .onSuccess { count -> setMenuCount(MainDestination.PrinterList.route, count) }
    }

    private suspend fun Syntax<MainContract.State, MainContract.SideEffect>.setMenuCount(route: String, count: Int) =
        reduce { state.copy(menus = state.menus.map { if (it.navRoute == route) it.copy(count = count) else it }) }

    private fun selectTab(tab: Int) = intent {
        // The index is stored as given, with no range check.
        reduce { state.copy(selectedTab = tab) }
    }

    /**
     * 金额显示格式化，统一保留两位并按半位进位
     */
    fun formatAmount(amount: String): String {
        // Text that cannot be parsed, such as "abc", gives "¥0.00", and "12.345" gives "¥12.35".
        // toPlainString keeps very large or very small values out of exponent notation.
        return amount.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)?.toPlainString()?.let { "¥${it}" } ?: "¥0.00"
    }
}
