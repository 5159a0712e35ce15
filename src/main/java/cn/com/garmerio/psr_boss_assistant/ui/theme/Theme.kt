/*
 * Wraps content in MaterialTheme. It picks a color scheme from the dark-mode flag, the
 * dynamic-color flag and the OS version, and a typography from the saved language tag.
 */
package cn.com.garmerio.psr_boss_assistant.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils

/**
 * Only primary, secondary and tertiary are set here; every other color role keeps the
 * darkColorScheme defaults.
 */
private val DarkColorScheme =
    darkColorScheme(
        primary = Carrot,
        secondary = PurpleGrey80,
        tertiary = Pink80,
    )

private val LightColorScheme =
    lightColorScheme(
        primary = Carrot,
        secondary = PurpleGrey40,
        tertiary = Pink40,
    )

@Composable
fun PsrBarTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit,
) {
    // The match is exact, so alkatip is used only for the tag "ug". Any other tag, including one
    // with a region suffix, gets puhui.
    val currentTypography =
        if (LocalSettingUtils.currentLanguageTag == "ug") {
            alkatipTypography
        } else {
            puhuiTypography
        }

    val colorScheme =
        when {
            // The API-level check guards the dynamic scheme calls, which exist only from level S.
            // When a dynamic scheme is used, Carrot is not the primary color.
            dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                val context = LocalContext.current
                if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
            }

            // This branch is reached when dynamic color is off or the device is below API level S.
            darkTheme -> DarkColorScheme
            else -> LightColorScheme
        }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = currentTypography,
        content = content,
    )
}
