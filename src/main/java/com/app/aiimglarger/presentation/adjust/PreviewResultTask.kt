/*
 * Builds the preview-size result and returns it to the caller without writing any view model
 * state. The adjustment processor runs only when the parameters contain an adjustment. The
 * optional LUT is then applied at the given intensity. Exceptions from either step are not caught
 * here.
 */
package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap
import com.app.aiimglarger.data.model.ImageAdjustParameters
import com.app.aiimglarger.data.model.LUTItem

/**
 * Applies the adjustments and the optional LUT to the preview-size original.
 */
    class PreviewResultTask(
        private val params: ImageAdjustParameters,
        private val viewModel: ImageAdjustViewModel,
        private val original: Bitmap,
        private val lut: LUTItem?,
        private val lutIntensity: Float
    ) {
        suspend fun run() : Bitmap {
            var result = if (params.hasAnyAdjustments()) {
                viewModel.adjustProcessor.applyAdjustments(original, params)
            } else {
                original
            }
            // The LUT goes on after the adjustments, the same order ExportImageTask uses for the
            // export image.
            if (lut != null) {
                result = viewModel.lutManager.applyLUT(result, lut, lutIntensity)
            }
            return result
        }
    }
