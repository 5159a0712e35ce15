/*
 * Builds an outline with a rounded top-left corner and a top-right corner cut away by a curve and
 * then a diagonal down to the bottom-right, all as one closed path.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

internal class RevenueAmountShape : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val r = with(density) { 22.dp.toPx() }
        val notchWidth = with(density) { 28.dp.toPx() }
        val notchHeight = with(density) { 28.dp.toPx() }
        val w = size.width // width
        val h = size.height // height
        val path = Path().apply {
            moveTo(r, 0f)
            // The curve ends at 28dp in from the right edge and the top edge stops 56dp in. For a
            // 200dp width, that is the top edge to 144dp and the curve to 172dp across, about
            // 14.6dp down. Widths under about 78dp would make the top edge run leftward.
            val centerX = w - notchWidth
            lineTo(centerX - notchHeight, 0f)
            // Curve from the top edge down towards the right edge
            cubicTo(
                x1 = centerX - notchHeight * 0.35f, y1 = 0f,
                x2 = centerX - notchHeight * 0.18f, y2 = notchHeight * 0.18f,
                x3 = centerX, y3 = notchHeight * 0.52f
            )
            lineTo(w, h)
            lineTo(0f, h)
            lineTo(0f, r)
            // A quarter arc in the 2r box, from 180 degrees sweeping 90, rounds the top-left
            // corner and ends at (r, 0), where the path began.
            arcTo(rect = Rect(0f, 0f, r * 2f, r * 2f), startAngleDegrees = 180f, sweepAngleDegrees = 90f, forceMoveTo = false)
            close()
        }
        return Outline.Generic(path)
    }
}
