/*
 * Defines the contract for a statistics screen in an intent/state/side-effect style. The UI sends
 * Intent values, the screen is drawn from immutable State snapshots, and one-off actions such as
 * showing an error or opening a date picker are sent as SideEffect values. The two nested enums
 * appear on both sides: SelectFilter and SelectSort carry a new choice in, and State keeps the
 * current one. State.initial supplies the value shown before any data has loaded.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.StatisticDashboard

/**
 * Declared abstract and holding only nested types, so it cannot be instantiated and serves purely
 * as a namespace for the screen's types.
 */
abstract class StatisticsContract {

    /**
     * Whether the date range is chosen by day or by month; ByDate is the starting value in
     * State.initial.
     */
    enum class FilterType { ByDate, ByMonth }

    /**
     * Which measure ranking is ordered by; Amount is the starting value in State.initial.
     */
    enum class SortType { Amount, Quantity }

    /**
     * 统计页面的 UI 状态
     *
     * @property isLoading 是否正在加载统计数据
     * @property languageTag 当前语言标签
     * @property todayAmount 今日营收金额（格式化后的货币字符串）
     * @property todayLabel 今日营收标签 (即"今日营业额")
     * @property yesterdayAmount 昨日营收金额（格式化后的货币字符串）
     * @property yesterdayLabel 昨日营收标签 (即"昨日营业额")
     * @property yesterdayRankLabel 昨日排行文案
     * @property lastMonthAmount 上月营收金额（格式化后的货币字符串）
     * @property lastMonthLabel 上月营收标签 (即"上月营业额")
     * @property currentMonthAmount 本月营收金额（格式化后的货币字符串）
     * @property currentMonthLabel 本月营收标签 (即"本月营业额")
     * @property lastMonthRankLabel 上月排行文案
     * @property selectedFilter 当前选中的过滤类型：按日或按月
     * @property selectedSort 当前排序类型：按金额或按数量
     * @property startDate 开始日期
     * @property endDate 结束日期
     * @property dashboard 统计信息（实体：[StatisticDashboard]）
     * @property showRanking 是否显示排行
     * @property rankingTitle 排行标题
     */
    data class State(
        val isLoading: Boolean,
        val languageTag: String,
        val todayAmount: String,
        val todayLabel: String,
        val yesterdayAmount: String,
        val yesterdayLabel: String,
        val yesterdayRankLabel: String,
        val lastMonthAmount: String,
        val lastMonthLabel: String,
        val currentMonthAmount: String,
        val currentMonthLabel: String,
        val lastMonthRankLabel: String,
        val selectedFilter: FilterType,
        val selectedSort: SortType,
        val startDate: String,
        val endDate: String,
        val dashboard: StatisticDashboard,
        val showRanking: Boolean,
        val rankingTitle: String
    ) : BaseContract.UiState {
        companion object {
            fun initial(): State {
                // Evaluated on every call; its first component becomes startDate and its second
                // becomes endDate.
                val dates = defaultDateRange()
                // Arguments are positional, so their order must match the constructor. Because
                // many neighbouring fields are Strings, reordering or inserting a field would
                // compile but put labels and amounts into the wrong properties.
                return State(
                    false,
                    "zh",
                    "¥0.00",
                    "今日营业额",
                    "¥0.00",
                    "昨日营业额",
                    "昨日排行",
                    "¥0.00",
                    "上月营业额",
                    "¥0.00",
                    "本月营业额",
                    "上月排行",
                    FilterType.ByDate,
                    SortType.Amount,
                    dates.first,
                    dates.second,
                    StatisticDashboard(),
                    false,
                    "排行"
                )
            }
        }
    }

    /**
     * 用户意图（由 UI 触发，驱动状态变化或副作用）
     */
    sealed class Intent : BaseContract.Intent {
        /** 加载统计数据 */
        data object LoadDashboard : Intent()

        /** 选择筛选类型：按日或按月 */
        data class SelectFilter(val filterType: FilterType) : Intent()

        /** 选择排序维度：金额或数量 */
        data class SelectSort(val sortType: SortType) : Intent()

        /** 执行查询 */
        data object Query : Intent()

        /** 显示起始日期选择器 */
        data object ShowStartDatePicker : Intent()

        /** 显示结束日期选择器 */
        data object ShowEndDatePicker : Intent()

        /** 更新起始日期 */
        data class UpdateStartDate(val date: String) : Intent()

        /** 更新结束日期 */
        data class UpdateEndDate(val date: String) : Intent()

        /** 显示排行 */
        data class ShowRanking(val title: String) : Intent()

        /** 隐藏排行 */
        data object HideRanking : Intent()
    }

    /**
     * 副作用（一次性行为）
     */
    sealed class SideEffect : BaseContract.SideEffect {
        /** 显示错误提示 */
        data class ShowError(val error: Throwable) : SideEffect()

        /** 显示起始日期选择器对话框 */
        data class ShowStartDatePicker(val currentDate: String, val isMonthMode: Boolean) : SideEffect()
        /** 显示结束日期选择器对话框 */
        data class ShowEndDatePicker(val currentDate: String, val isMonthMode: Boolean) : SideEffect()
    }
}
