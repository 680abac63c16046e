package com.app.aiimglarger.presentation.enlarge

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/**
 * Function object for a composable lambda; it holds the captured dialog state and forwards each
 * call to imageCompareDialogLambda1.
 */
class ImageCompareDialogLambda1(
    val `$showDialog$delegate`: MutableState<*>,
    val `$originalCoords$delegate`: MutableState<*>,
    val `$processedCoords$delegate`: MutableState<*>,
    val `$resetTransformations`: () -> Unit,
    val `$scale$delegate`: MutableState<*>,
    val `$offsetX$delegate`: MutableState<*>,
    val `$offsetY$delegate`: MutableState<*>,
) : Function2<Composer?, Int?, Unit> {
    /**
     * The Int argument must be non-null, since it is asserted with !! before forwarding.
     */
    override fun invoke(p0: Composer?, p1: Int?) {
        imageCompareDialogLambda1(
          `$showDialog$delegate`,
          `$originalCoords$delegate`,
          `$processedCoords$delegate`,
          `$resetTransformations`,
          `$scale$delegate`,
          `$offsetX$delegate`,
          `$offsetY$delegate`,
          p0,
          p1!!
        )
      }
}
