package com.app.aiimglarger.presentation.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's accent blue, used for buttons and dialog actions. */
val primaryColor = Color(0xFF3478F6)

/**
 * Only these roles are set, and the others keep darkColorScheme's defaults. The background matches
 * the 0xFF121212 that screens also use directly.
 */
private val AppColors = darkColorScheme(
    primary = primaryColor,
    onPrimary = Color.White,
    background = Color(0xFF121212),
    onBackground = Color.White,
    surface = Color(0xFF1C1C1E),
    onSurface = Color.White
)

/** The app's dark theme, which every screen is drawn in. */
@Composable
fun AIImageEnlargerTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AppColors, content = content)
}
