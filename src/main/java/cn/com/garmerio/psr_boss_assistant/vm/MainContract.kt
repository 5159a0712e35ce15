/*
 * Defines the home screen's MVI contract. It holds one immutable State snapshot, the Intent types
 * that ask for changes to it, and a SideEffect base for one-off events, each tied to its marker
 * interface in BaseContract. State carries every amount as a finished display string with its
 * currency sign, so values are shown without further formatting. Its companion builds the starting
 * value. Later states are new instances, for example made through the data class copy().
 */
package cn.com.garmerio.psr_boss_assistant.vm

import androidx.compose.ui.graphics.Color

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.HomeMenuItem
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination

/**
 * 首页 MVI 契约：仅含业务契约，无 Compose 入口逻辑。
 */
abstract class MainContract {

    /** 首页 UI 状态 */
    data class State(
        val selectedTab: Int,
        val restaurantName: String,
        val staffName: String,
        val todayRevenue: String,
        val cashAmount: String,
        val wechatAmount: String,
        val alipayAmount: String,
        val memberBalanceAmount: String,
        val customerGiftAmount: String,
        val menus: List<HomeMenuItem>
    ) : BaseContract.UiState {
        /**
         * Kept inside State so the starting value is reached as State.initial() without needing an
         * existing instance.
         */
        companion object {
            /**
             * Returns a new State on each call, with tab 0 selected, fixed names and amounts, and
             * six menu entries. Each HomeMenuItem pairs a string resource label, a count, a
             * background color, a count color, an icon and the route string of a MainDestination,
             * so every entry is linked to its screen by that route.
             */
            fun initial() = State(
                selectedTab = 0,
                restaurantName = "示例餐厅",
                staffName = "王小明",
                todayRevenue = "¥6845",
                cashAmount = "¥1278",
                wechatAmount = "¥1278",
                alipayAmount = "¥1278",
                memberBalanceAmount = "¥0.00",
                customerGiftAmount = "¥0.00",
                menus = listOf(
                    HomeMenuItem(
                        labelRes = R.string.menu_food,
                        count = 60,
                        bgColor = Color(0xFFFFCC00),
                        countColor = Color(0xFFFF6000),
                        iconRes = R.drawable.ic_food,
                        navRoute = MainDestination.DishManagement.route
                    ),
                    HomeMenuItem(
                        labelRes = R.string.menu_category,
                        count = 8,
                        bgColor = Color(0xFF00C0E8),
                        countColor = Color(0xFF34C759),
                        iconRes = R.drawable.ic_menu,
                        navRoute = MainDestination.CategoryManagement.route
                    ),
                    HomeMenuItem(
                        labelRes = R.string.menu_table,
                        count = 40,
                        bgColor = Color(0xFF00C0E8),
                        countColor = Color(0xFF6155F5),
                        iconRes = R.drawable.ic_table,
                        navRoute = MainDestination.AreaManagement.route
                    ),
                    HomeMenuItem(
                        labelRes = R.string.menu_remark,
                        count = 16,
                        bgColor = Color(0xFFFF2D7A),
                        countColor = Color(0xFFCB30E0),
                        iconRes = R.drawable.ic_remark,
                        navRoute = MainDestination.RemarkManagement.route
                    ),
                    HomeMenuItem(
                        labelRes = R.string.menu_attribute,
                        count = 0,
                        bgColor = Color(0xFFFF9500),
                        countColor = Color(0xFFFF2D55),
                        iconRes = R.drawable.ic_edit,
                        navRoute = MainDestination.TemplateManagement.route
                    ),
                    HomeMenuItem(
                        labelRes = R.string.menu_printer,
                        count = 0,
                        bgColor = Color(0xFF5B8DEF),
                        countColor = Color(0xFF2A5BD7),
                        iconRes = R.drawable.ic_printer,
                        navRoute = MainDestination.PrinterList.route
                    )
                )
            )
        }
    }

    /** 一次性副作用 */
    sealed class SideEffect : BaseContract.SideEffect

    /** 首页用户意图 */
    sealed class Intent : BaseContract.Intent {
        /**
         * A data object, so every use is the same instance with value equality and a readable
         * toString. This lets the intent be compared or logged even though it carries no fields.
         */
        data object LoadLocalData : Intent()
        /**
         * Carries the tab index to select. Nothing here limits its range, and it is the same Int
         * type held in State.selectedTab, which starts at 0.
         */
        data class SelectTab(val tab: Int) : Intent()
    }
}
