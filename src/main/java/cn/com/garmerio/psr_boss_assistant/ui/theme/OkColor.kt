/*
 * Gathers a named palette of opaque ARGB colors into one object, mostly as Light and Dark pairs,
 * plus gray steps and one translucent black. The gradient brushes at the end are built from these
 * same fields, so changing a color also changes every gradient that lists it. Nothing here reacts
 * to the current theme, so callers pick the Light or Dark variant themselves.
 */
package cn.com.garmerio.psr_boss_assistant.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object OkColor {
    val carrot = Color(0xFFFF6000)
    val redLight = Color(0xFFFF3B30)
    val orangeLight = Color(0xFFFF9500)
    val yellowLight = Color(0xFFFFCC00)
    val greenLight = Color(0xFF34C759)
    val mintLight = Color(0xFF00C7BE)
    val tealLight = Color(0xFF30B0C7)
    val cyanLight = Color(0xFF32ADE6)
    val blueLight = Color(0xFF007AFF)
    val indigoLight = Color(0xFF5856D6)
    val purpleLight = Color(0xFFAF52DE)
    val pinkLight = Color(0xFFFF2D55)
    val brownLight = Color(0xFFA2845E)
    val redDark = Color(0xFFFF453A)
    val orangeDark = Color(0xFFFF9F0A)
    val yellowDark = Color(0xFFFFD60A)
    val greenDark = Color(0xFF30D158)
    val mintDark = Color(0xFF63E6E2)
    val tealDark = Color(0xFF40CBE0)
    val cyanDark = Color(0xFF64D2FF)
    val blueDark = Color(0xFF0A84FF)
    val indigoDark = Color(0xFF5E5CE6)
    val purpleDark = Color(0xFFBF5AF2)
    val pinkDark = Color(0xFFFF375F)
    val brownDark = Color(0xFFAC8E68)
    val black = Color(0xFF000000)
    val white = Color(0xFFFFFFFF)
    /**
     * The alpha byte EE is 238 of 255, so this black is about 93% opaque and lets a little of the
     * content behind it show through.
     */
    val transBlack = Color(0xEE000000)
    val grayNatural = Color(0xFF8E8E93)
    val grayLight1 = Color(0xFFAEAEB2)
    val grayLight2 = Color(0xFFC7C7CC)
    val grayLight3 = Color(0xFFD1D1D6)
    val grayLight4 = Color(0xFFE5E5EA)
    val grayLight5 = Color(0xFFF2F2F7)
    val grayDark1 = Color(0xFF636366)
    val grayDark2 = Color(0xFF48484A)
    val grayDark3 = Color(0xFF3A3A3C)
    val grayDark4 = Color(0xFF2C2C2E)
    val grayDark5 = Color(0xFF1C1C1E)

    /**
     * Brush.linearGradient with no start or end given runs from the top-left to the bottom-right
     * of the area it fills; here yellowLight sits at the start and fades into carrot.
     */
    val gradientPrimary =
        Brush.linearGradient(colors = listOf(yellowLight,  carrot))

    val gradientSecondary =
        Brush.linearGradient(colors = listOf(grayNatural, grayDark1))

    val gradientLightGray =
        Brush.linearGradient(colors = listOf(grayLight5, grayNatural))

    val gradientGreen =
        Brush.linearGradient(colors = listOf(mintLight, greenDark))

    val gradientBlue =
        Brush.linearGradient(colors = listOf(purpleLight, blueDark))

    val gradientRed =
        Brush.linearGradient(colors = listOf(orangeLight, redDark))
}
