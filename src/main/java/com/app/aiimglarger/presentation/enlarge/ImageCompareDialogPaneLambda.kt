/*
 * Adapts a BoxWithConstraints content call to imageCompareDialogPane: the constructor captures the
 * pane's values, and each invoke adds the layout scope, the composer and the change flags.
 */
package com.app.aiimglarger.presentation.enlarge

import android.graphics.Bitmap
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composer

/**
 * Function object for a BoxWithConstraints content lambda; it captures zoom, scroll and label
 * values and forwards them to imageCompareDialogPane.
 */
class ImageCompareDialogPaneLambda(
    val currentZoom: Int,
    val scale: Int,
    val originalScrollState: ScrollState,
    val processedScrollState: ScrollState,
    val displayBitmap: Bitmap?,
    val originalLabel: String,
    val processedLabel: String,
) : Function3<BoxWithConstraintsScope?, Composer?, Int?, Unit> {
    override fun invoke(
        scope: BoxWithConstraintsScope?,
        composer: Composer?,
        changed: Int?,
    ) {
        // scope and changed must be non-null or the !! throws; composer is passed through as
        // given, and imageCompareDialogPane requires it to be non-null too.
        imageCompareDialogPane(
          currentZoom,
          scale,
          originalScrollState,
          processedScrollState,
          displayBitmap,
          originalLabel,
          processedLabel,
          scope!!,
          composer,
          changed!!
        )
      }
}
