/*
 * Describes one crop ratio option, and with defaults the ratio is 0 by 0 with no numeric label.
 */
package com.app.aiimglarger.presentation.components

import androidx.compose.ui.graphics.vector.ImageVector

internal data class CropRatioItem(
  val nameRes: Int,
  val icon: ImageVector,
  val fixRatio: Boolean,
  val ratioX: Int = 0,
  val ratioY: Int = 0,
  val numericLabel: String? = null,
)
