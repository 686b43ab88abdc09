/*
 * Wraps composable content in a MaterialTheme whose palette follows the app-wide dark-mode flag
 * read from LocalGlobalState, or wallpaper-based dynamic colors when allowed, with the shared
 * Typography and fixed rounded shapes. After each composition it also sets the hosting window's
 * status-bar icon style and lets content draw edge to edge.
 */
package com.ixsadex.villes.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.ixsadex.villes.LocalGlobalState

/**
 * Dark palette with white primary and text on black; surfaceVariant is white at 5% alpha, so
 * tinted surfaces stay nearly black.
 */
private val DarkColorScheme =
    darkColorScheme(
        primary = Color.White,
        secondary = purpleGrey80,
        tertiary = pink80,
        tertiaryContainer = blue80.copy(0.5f),
        background = Color.Black,
        onBackground = Color.White,
        surfaceVariant = Color.White.copy(0.05f)

    )

/**
 * Light palette built around blue80; surface and tertiaryContainer are plain white, and
 * surfaceVariant is blue80 at 5% alpha.
 */
private val LightColorScheme =
    lightColorScheme(
        primary = blue80,
        secondary = purpleGrey40,
        secondaryContainer = blue80,
        tertiary = pink40,
        tertiaryContainer = Color.White,
        background = Color.White,
        onBackground = Color.Black,
        surface = Color.White,
        surfaceVariant = blue80.copy(0.05f)

    )

@Composable
fun MeteoTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    val state = LocalGlobalState.current
    // Dark or light comes from state.useDarkTheme, not from darkTheme, so the in-app setting
    // decides the palette.
    val colorScheme =
        when {
            // Dynamic schemes need API 31 (S); on older devices the flag is ignored and the fixed
            // palettes apply.
            dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                if (state.useDarkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
            }

            state.useDarkTheme -> DarkColorScheme
            else -> LightColorScheme
        }
    val view = LocalView.current
    // Skipped in edit mode, where there is no real Activity window to change.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the window flags are applied
        // again whenever this theme recomposes.
        SideEffect {
            val window = (view.context as Activity).window
            // Status-bar icons follow darkTheme, which defaults to the system setting, so they can
            // disagree with the palette when useDarkTheme differs.
            WindowCompat.getInsetsController(
                window,
                view
            ).isAppearanceLightStatusBars = !darkTheme
            // Passing false lets content draw behind the system bars, so layouts must handle
            // insets themselves.
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        shapes = Shapes(small = RoundedCornerShape(16.dp),
            medium = RoundedCornerShape(24.dp),
            large = RoundedCornerShape(32.dp)
        ),
        content = content
    )
}
