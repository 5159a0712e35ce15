/*
 * Draws the ic_loading icon at the given size and tint and spins it endlessly by feeding an
 * infinite transition's angle into the icon's rotation. The transition is remembered, so the spin
 * keeps running across recompositions.
 */
package cn.com.garmerio.psr_boss_assistant.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

@Composable
fun LoadingIndicator(size: Dp, color: Color = OkColor.grayLight1,) {
    val infiniteTransition = rememberInfiniteTransition(label = "spin animation")
    // Angle climbs linearly from 0 to 360 every 600 ms and then restarts; since 360 and 0 look the
    // same, the loop shows no jump. For example, 150 ms in gives 90 degrees.
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(600, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ), label = "spin animation"
    )

    Icon(
        painter = painterResource(id = R.drawable.ic_loading),
        contentDescription = "",
        modifier = Modifier
            .size(size)
            .graphicsLayer { rotationZ = angle },
        tint = color
    )
}
