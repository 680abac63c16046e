/*
 * Produces the export bitmap by running the adjustment processor and then the optional LUT over
 * the export-size original, and publishes the outcome to the view model's export image state. Any
 * exception in either step, cancellation included, publishes the supplied preview result instead.
 */
package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap
import com.app.aiimglarger.data.model.ImageAdjustParameters
import com.app.aiimglarger.data.model.LUTItem

/**
 * Builds the export image from the export-size original; falls back to the preview result on failure.
 */
    class ExportImageTask(
        private val params: ImageAdjustParameters,
        private val viewModel: ImageAdjustViewModel,
        private val exportOriginal: Bitmap,
        private val lut: LUTItem?,
        private val lutIntensity: Float,
        private val previewResult: Bitmap
    ) {
        suspend fun run() {
            try {
                // With no adjustments the processor is skipped and only the LUT, if any, is
                // applied. With neither, the untouched export original is published as is.
                if (params.hasAnyAdjustments()) {
                    var exportResult = viewModel.adjustProcessor.applyAdjustments(exportOriginal, params)

                    if (lut != null) {
                        exportResult = viewModel.lutManager.applyLUT(exportResult, lut, lutIntensity)
                    }
                    viewModel._exportImage.value = exportResult
                } else {
                    if (lut != null) {
                        val lutResult = viewModel.lutManager.applyLUT(exportOriginal, lut, lutIntensity)
                        viewModel._exportImage.value = lutResult
                    } else {
                        viewModel._exportImage.value = exportOriginal
                    }
                }

            } catch (e: Exception) {
                android.util.Log.e("ImageAdjustViewModel", "导出图处理失败，降级为预览图: ${e.message}")
                viewModel._exportImage.value = previewResult
            }
        }
    }
