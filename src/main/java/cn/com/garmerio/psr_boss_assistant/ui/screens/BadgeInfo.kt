package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.ui.graphics.Color

// Badge text resource and its color
internal data class BadgeInfo(val textRes: Int, val color: Color)
