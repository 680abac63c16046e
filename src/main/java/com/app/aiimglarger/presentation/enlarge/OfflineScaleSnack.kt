/*
 * Shows a snackbar with the localized offline-scale-limited message, filled with the display name
 * of the recommended offline scale; the call suspends until the snackbar is dismissed.
 */
package com.app.aiimglarger.presentation.enlarge

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.ScaleOption

suspend fun showOfflineScaleLimitedSnack(
    snackbarHostState: SnackbarHostState,
    context: Context,
    recommendedOfflineScale: ScaleOption
) {
    snackbarHostState.showSnackbar(
        context.getString(
            R.string.snack_offline_scale_limited,
            recommendedOfflineScale.displayName
        )
    )
}
