/*
 * Defines the contract for a table-management screen: the intents it accepts, the state it renders
 * and the one-off side effects it emits. Intents cover loading an area's tables, creating one or a
 * range of tables, renaming, deleting and reordering. Reordering is a three-step sequence:
 * EnterSortMode, any number of MoveTable, then SaveTableSort or ExitSortMode.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseContract
import cn.com.garmerio.psr_boss_assistant.data.MerchantTable

abstract class TableManagementContract {

    sealed class Intent : BaseContract.Intent {

        data class LoadTables(
            val areaId: Int,
            val areaName: String,
        ) : Intent()

        data class CreateSingleTable(
            val nameZh: String,
            val nameUg: String,
        ) : Intent()

        /**
         * Start and end numbers are kept as raw strings, so nothing here checks that they are
         * numeric or form a valid range.
         */
        data class CreateBatchTables(
            val prefixZh: String,
            val suffixZh: String,
            val prefixUg: String,
            val suffixUg: String,
            val startNumber: String,
            val endNumber: String,
        ) : Intent()

        data class UpdateTable(
            val table: MerchantTable,
            val nameZh: String,
            val nameUg: String,
        ) : Intent()

        data class DeleteTable(
            val tableId: Int,
        ) : Intent()

        data object EnterSortMode : Intent()

        data object ExitSortMode : Intent()

        data class MoveTable(
            val fromIndex: Int,
            val toIndex: Int,
        ) : Intent()

        data object SaveTableSort : Intent()
    }

    data class State(
        val isLoading: Boolean,
        val hasLoaded: Boolean,
        val languageTag: String,
        val areaId: Int,
        val areaName: String,
        val tables: List<MerchantTable>,
        val isSortMode: Boolean,
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starts with no area (id 0, empty name), no tables, nothing loading or loaded, sort
             * mode off and languageTag "zh".
             */
            fun initial(): State {
                return State(
                    isLoading = false,
                    hasLoaded = false,
                    languageTag = "zh",
                    areaId = 0,
                    areaName = "",
                    tables = emptyList(),
                    isSortMode = false,
                )
            }
        }
    }

    /**
     * Errors and success signals are kept out of State so they are delivered once rather than
     * stored.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(
            val error: Throwable,
        ) : SideEffect()

        data object CreateTableSuccess : SideEffect()

        data object UpdateTableSuccess : SideEffect()
    }
}
