/*
 * Shows a bottom sheet over a dimmed full-screen overlay that lets the user pick one of two
 * languages. The caller owns all state: it passes the current language tag plus one callback per
 * action, and this code only reads them. Tapping the overlay or the round close button calls
 * onDismiss, while taps on the sheet itself are absorbed. LanguageOptionButton draws each choice
 * and highlights it when its tag matches.
 */
package cn.com.garmerio.psr_boss_assistant.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.alkatipFamily
import cn.com.garmerio.psr_boss_assistant.ui.theme.puhuiFamily

/**
 * The tag is compared exactly with "zh" and "ug", so any other value, for example "zh-CN" or an
 * empty string, leaves neither button highlighted. Choosing a language does not call onDismiss
 * here, so closing the sheet afterwards is up to the caller.
 */
@Composable
fun LanguagePreferenceDialog(
    currentLanguageTag: String,
    onSelectChinese: () -> Unit,
    onSelectUyghur: () -> Unit,
    onDismiss: () -> Unit
) {
    // Each clickable layer gets its own interaction source, remembered across recompositions; with
    // indication set to null, neither the overlay nor the sheet shows a ripple.
    val overlaySource = remember { MutableInteractionSource() }
    val contentSource = remember { MutableInteractionSource() }

    // BottomCenter alignment pins the sheet to the bottom edge, and any tap that reaches this box
    // dismisses the sheet.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.45f))
            .clickable(
                interactionSource = overlaySource,
                indication = null,
                onClick = onDismiss
            ),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The padding comes before clickable, so the absorbing area excludes the 12dp margin, and
        // taps in that gap still reach the overlay and dismiss.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 12.dp)
                // Consume taps on the sheet so they don't reach the dismissing overlay
                .clickable(
                    interactionSource = contentSource,
                    indication = null,
                    onClick = {}
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Clip comes before background so the white fill follows the 30dp corners, and the
            // padding comes last so the content is inset inside the white card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(30.dp))
                    .background(OkColor.white)
                    .padding(horizontal = 24.dp, vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A purely decorative handle bar; it has no drag handling.
                Box(
                    modifier = Modifier
                        .width(72.dp)
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(Color(0xFFF1F0FA))
                )

                Text(
                    text = stringResource(R.string.language_preference),
                    modifier = Modifier.padding(top = 44.dp),
                    color = Color(0xFF7B7B86),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Normal
                )

                // The two fixed-width buttons plus the gap take 152 + 18 + 152 = 322dp in this
                // row.
                Row(
                    modifier = Modifier.padding(top = 56.dp),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    LanguageOptionButton(
                        text = stringResource(R.string.chinese),
                        selected = currentLanguageTag == "zh",
                        fontFamily = puhuiFamily,
                        onClick = onSelectChinese
                    )

                    // This label is a literal rather than a string resource, so it reads the same
                    // in every locale; it uses alkatipFamily, while the Chinese label uses
                    // puhuiFamily.
                    LanguageOptionButton(
                        text = "\u0626\u06c7\u064a\u063a\u06c7\u0631\u0686\u06d5",
                        selected = currentLanguageTag == "ug",
                        fontFamily = alkatipFamily,
                        onClick = onSelectUyghur
                    )
                }

                // The clip comes before background and clickable, so both the fill and the default
                // ripple stay inside the 68dp circle. Unlike the overlay, this control shows press
                // feedback.
                Box(
                    modifier = Modifier
                        .padding(top = 72.dp, bottom = 24.dp)
                        .size(68.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFF7F6FF))
                        .clickable { onDismiss() },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "×",
                        color = Color(0xFF9B9B9B),
                        fontSize = 34.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * Draws a Text styled as a button. The background always takes a Brush: when unselected, a
 * two-stop gradient of one colour gives a flat fill that matches the type of gradientPrimary.
 */
@Composable
private fun LanguageOptionButton(
    text: String,
    selected: Boolean,
    fontFamily: FontFamily,
    onClick: () -> Unit
) {
    // The size is fixed at 152x60dp before clipping, so the whole rounded area is clickable. The
    // 18dp vertical padding leaves 24dp for the text line, and fillMaxWidth spans the full width
    // so that TextAlign.Center centres the label horizontally.
    Text(
        text = text,
        modifier = Modifier
            .width(152.dp)
            .height(60.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(
                if (selected) OkColor.gradientPrimary
                else Brush.linearGradient(
                    listOf(
                        Color(0xFFF2F1FA),
                        Color(0xFFF2F1FA)
                    )
                )
            )
            .clickable { onClick() }
            .padding(vertical = 18.dp)
            .fillMaxWidth(),
        color = if (selected) OkColor.white else Color(0xFF5E5E72),
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = fontFamily,
        textAlign = TextAlign.Center
    )
}
