/*
 * Describes one home menu entry: a title resource, a count, start and end colours, an optional
 * vector or resource icon, and an optional route.
 */
package cn.com.garmerio.psr_boss_assistant.data

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class HomeMenuItem(
    val titleRes: Int,
    val count: Int,
    val startColor: Color,
    val endColor: Color,
    val icon: ImageVector? = null,
    val iconRes: Int? = null,
    val destinationRoute: String? = null
)
