package com.app.aiimglarger.presentation.enlarge

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/**
 * Function object for a composable lambda; it holds the captured dialog state and forwards each
 * call to imageCompareDialogHeader.
 */
class ImageCompareDialogHeaderLambda(
    val showDialog: MutableState<*>,
    val originalCoords: MutableState<*>,
    val processedCoords: MutableState<*>,
    val resetTransformations: () -> Unit,
    val scale: MutableState<*>,
    val offsetX: MutableState<*>,
    val offsetY: MutableState<*>,
) : Function2<Composer?, Int?, Unit> {
    /**
     * The Int argument must be non-null, since it is asserted with !! before forwarding.
     */
    override fun invoke(composer: Composer?, changed: Int?) {
        // The composer may be null here, but imageCompareDialogHeader asserts it with !!, so a
        // null composer fails inside that call.
        imageCompareDialogHeader(
          showDialog,
          originalCoords,
          processedCoords,
          resetTransformations,
          scale,
          offsetX,
          offsetY,
          composer,
          changed!!
        )
      }
}
