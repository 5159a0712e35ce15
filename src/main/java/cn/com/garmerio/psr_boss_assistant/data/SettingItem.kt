/*
 * Bundles a string resource id, start and end Colors and an icon; the constructor is private.
 */
package cn.com.garmerio.psr_boss_assistant.data

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class SettingItem private constructor(
    val titleRes: Int, // 资源ID
    val startColor: Color,
    val endColor: Color,
    val icon: ImageVector
)
