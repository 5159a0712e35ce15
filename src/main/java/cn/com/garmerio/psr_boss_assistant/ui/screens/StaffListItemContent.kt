/*
 * Draws one StaffRow per index, taking the staff at that index from items. Every row shares the
 * same language tag and click callback, and an out-of-range index throws.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.com.garmerio.psr_boss_assistant.data.Staff

internal class StaffListItemContent(
    private val items: List<Staff>,
    private val languageTag: String,
    private val onStaffClick: (Staff) -> Unit,
    private val areaNames: (Staff) -> String = { "" },
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val staff = items[index]
        StaffRow(
            staff = staff,
            languageTag = languageTag,
            onStaffClick = onStaffClick,
            areaNames = areaNames(staff),
        )
    }
}
