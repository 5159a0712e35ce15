/*
 * Bundles a string resource id, background and icon Colors and an icon.
 */
package cn.com.garmerio.psr_boss_assistant.data

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class SettingItem(
    val titleRes: Int, // 资源ID
    val backgroundColor: Color,
    val iconColor: Color,
    val icon: ImageVector
)
