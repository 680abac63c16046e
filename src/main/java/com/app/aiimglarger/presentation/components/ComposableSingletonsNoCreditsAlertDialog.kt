/*
 * Provides one fixed composable lambda for cancel-button text, created once with the object and
 * reused across recompositions.
 */
package com.app.aiimglarger.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.app.aiimglarger.R

object ComposableSingletonsNoCreditsAlertDialog {
  /**
   * The color is the current theme's onSurface at 60% alpha, so it follows the active
   * MaterialTheme color scheme.
   */
  internal val cancelButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.btn_cancel),
      color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
      fontSize = 16.sp,
      fontWeight = FontWeight.Medium,
    )
  }
}
