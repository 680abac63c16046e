/*
 * Runs the beauty pass on the export-size bitmap with the current parameters and publishes it as
 * the export image; if the processor throws, the already processed result is published instead.
 */
package com.app.aiimglarger.presentation.beauty

import android.graphics.Bitmap
import android.util.Log

import com.app.aiimglarger.data.model.FaceData

internal suspend fun BeautyViewModel.offlineBeautyExport(exportSrc: Bitmap, faceData: FaceData, result: Bitmap) {
    try {
        val exportBitmap = beautyProcessor.applyBeautyEffects(
            exportSrc, _parameters.value,
            faceData
        )
        _exportImage.value = exportBitmap
        Log.d("BeautyViewModel", "💾 导出图处理完成: ${exportBitmap.width}x${exportBitmap.height}")
    } catch (e: Exception) {
        Log.e("BeautyViewModel", "导出图美颜失败: ${e.message}")
        // The fallback keeps the export state set, so a failure never leaves it stale.
        _exportImage.value = result
    }
}
