/*
 * Builds the upload bitmap on the default dispatcher: parameter adjustments are applied first,
 * then the selected LUT at its current intensity.
 */
package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 导出调整后的图片（用于在线增强上传）
 *
 * @return 调整后的Bitmap，如果没有任何调整则返回原图
 */
suspend fun ImageAdjustViewModel.exportToUpload(exportBase: Bitmap): Bitmap = withContext(Dispatchers.Default) {
    val hasAnyAdjustments = _parameters.value.hasAnyAdjustments()
    val selectedLUT = _selectedLUT.value

    // 如果没有任何调整，直接返回原图
    if (!hasAnyAdjustments && selectedLUT == null) {
        // The same instance comes back, so recycling the result here also recycles exportBase.
        return@withContext exportBase
    }

    // 应用完整调整
    val adjustedBitmap = if (hasAnyAdjustments) {
        adjustProcessor.applyAdjustments(exportBase, _parameters.value)
    } else {
        exportBase
    }

    // The LUT works on the adjusted output, so with both set it sees already-adjusted pixels
    // rather than exportBase.
    return@withContext if (selectedLUT != null) {
        lutManager.applyLUT(adjustedBitmap, selectedLUT, _currentLUTIntensity.value)
    } else {
        adjustedBitmap
    }
}
