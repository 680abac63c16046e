/*
 * Provides a single close icon for the image comparison dialog, built once and reused on every
 * recomposition, and tinted white at 70 percent opacity.
 */
package com.app.aiimglarger.presentation.enlarge

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsImageCompareDialog {
    internal val closeIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = Color.White.copy(alpha = 0.7f)
        )
    }
}
