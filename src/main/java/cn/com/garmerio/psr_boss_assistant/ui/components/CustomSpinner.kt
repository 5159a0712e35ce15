/*
 * A rounded white box of at least contentMinSize holding the spinning LoadingIndicator.
 */
package cn.com.garmerio.psr_boss_assistant.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

/**
 * Both minimums come from contentMinSize, so the box is at least a square of that side; shape only
 * outlines the white background and does not clip the indicator.
 */
@Composable
fun CustomSpinner(contentMinSize: Dp, shape: Shape) {
    Box(
        modifier = Modifier
            .defaultMinSize(contentMinSize, contentMinSize)
            .background(OkColor.white, shape),
        contentAlignment = Alignment.Center
    ) {
        // The indicator stays 40dp whatever contentMinSize is, centred in the box.
        LoadingIndicator(40.dp)
    }
}
