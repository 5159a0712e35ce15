/*
 * Describes one home menu entry: a label resource, a count, background and count colours, an optional
 * vector or resource icon, and an optional route.
 */
package cn.com.garmerio.psr_boss_assistant.data

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class HomeMenuItem(
    val labelRes: Int,
    val count: Int,
    val bgColor: Color,
    val countColor: Color,
    val icon: ImageVector? = null,
    val iconRes: Int? = null,
    val navRoute: String? = null
)
