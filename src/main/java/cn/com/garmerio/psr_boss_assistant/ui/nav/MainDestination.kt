/*
 * Defines every main navigation route as a string pattern, with placeholders in braces for
 * arguments. Destinations that take arguments pair their pattern with ARG_ constants naming each
 * placeholder and a route() builder that fills them in. The pattern, the argument keys and the
 * builder must stay in step. Text arguments are Uri-encoded so that slashes or spaces cannot split
 * a path segment, while numeric ids are inserted as they are.
 */
package cn.com.garmerio.psr_boss_assistant.ui.nav

import android.net.Uri
import androidx.compose.runtime.Stable

/**
 * 主导航目的地
 */
sealed class MainDestination(val route: String) {

    /**
     * 登录
     */
    @Stable
    data object Login : MainDestination("login")

    /**
     * 首页
     */
    @Stable
    data object Main : MainDestination("main")

    /**
     * 菜品管理入口
     */
    @Stable
    data object DishManagement : MainDestination("dish_management")

    /**
     * 餐桌管理入口
     */
    @Stable
    data object AreaManagement : MainDestination("area_management")

    /**
     * 餐桌管理-指定区域
     */
    @Stable
    data object TableManagement : MainDestination("table_management/{areaId}/{areaName}") {
        const val ARG_AREA_ID = "areaId"
        const val ARG_AREA_NAME = "areaName"
        /**
         * For example, route(7, "A/B") gives table_management/7/A%2FB, so the slash in the name
         * does not add a path segment.
         */
        fun route(areaId: Int, areaName: String) = "table_management/$areaId/${Uri.encode(areaName)}"
    }

    /**
     * 统计日期范围
     */
    @Stable
    data object AdvancedQuery : MainDestination("advanced_query/{mode}/{start}/{end}") {
        const val ARG_MODE = "mode"
        const val ARG_START = "start"
        const val ARG_END = "end"
        /**
         * mode is inserted without encoding, so it has to stay free of slashes; start and end are
         * encoded, so date text with separators stays one segment each.
         */
        fun route(mode: String, start: String, end: String): String {
            return "advanced_query/$mode/${Uri.encode(start)}/${Uri.encode(end)}"
        }
    }

    /**
     * 商家设置
     */
    @Stable
    data object MerchantSetting : MainDestination("merchant_setting")

    /**
     * 营业时间设置
     */
    @Stable
    data object BusinessHours : MainDestination("business_hours")

    /**
     * 模板管理
     */
    @Stable
    data object TemplateManagement : MainDestination("template_management")

    /**
     * 分类管理
     */
    @Stable
    data object CategoryManagement : MainDestination("category_management")

    /**
     * 打印机管理
     */
    @Stable
    data object PrinterList : MainDestination("printer_list")

    /**
     * 编辑打印机
     */
    @Stable
    data object PrinterEdit : MainDestination("printer_edit/{printerId}") {
        const val ARG_PRINTER_ID = "printerId"
        /**
         * The Long id fills the {printerId} placeholder, and ARG_PRINTER_ID is the key used to
         * read it back.
         */
        fun route(printerId: Long) = "printer_edit/$printerId"
    }

    /**
     * 打印机绑定
     */
    @Stable
    data object PrinterBind : MainDestination("printer_bind/{printerId}") {
        const val ARG_PRINTER_ID = "printerId"
        /**
         * Uses the same printerId key name as PrinterEdit but builds a printer_bind path.
         */
        fun route(printerId: Long) = "printer_bind/$printerId"
    }

    /**
     * 员工管理
     */
    @Stable
    data object StaffManagement : MainDestination(route = "staff_management")

    /**
     * 统计排名
     */
    @Stable
    data object StatisticRanking : MainDestination(route = "statistic_ranking/{type}/{scope}") {
        const val ARG_TYPE = "type"
        const val ARG_SCOPE = "scope"
        /**
         * scope defaults to "food", so route("x") gives statistic_ranking/x/food; neither value is
         * encoded.
         */
        fun route(type: String, scope: String = "food") = "statistic_ranking/$type/$scope"
    }

    /**
     * 菜品编辑
     */
    @Stable
    data object CreateDish : MainDestination(route = "create_dish")

    /**
     * 菜品编辑
     */
    @Stable
    data object EditDish : MainDestination(route = "edit_dish/{foodId}") {
        const val ARG_FOOD_ID = "foodId"
        /**
         * foodId fills {foodId}; creating a dish uses the separate CreateDish route, which takes
         * no argument.
         */
        fun route(foodId: Long) = "edit_dish/$foodId"
    }

    /**
     * 套餐编辑
     */
    @Stable
    data object CreateCombination : MainDestination(route = "create_combination")

    /**
     * 套餐编辑
     */
    @Stable
    data object EditCombination : MainDestination(route = "edit_combination/{comboId}") {
        const val ARG_COMBO_ID = "comboId"
        /**
         * comboId fills {comboId}; creating a combination uses CreateCombination, which takes no
         * argument.
         */
        fun route(comboId: Long) = "edit_combination/$comboId"
    }

    /**
     * 备注管理
     */
    @Stable
    data object RemarkManagement : MainDestination(route = "remark_management")
}
