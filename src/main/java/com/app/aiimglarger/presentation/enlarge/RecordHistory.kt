/*
 * Creates a history record from the input bitmap, the Processing phase's task code, the view
 * model's current AI type, the scale and the image size. The returned id is stored in
 * currentHistoryId.
 */
package com.app.aiimglarger.presentation.enlarge

import android.graphics.Bitmap
import android.util.Log
import com.app.aiimglarger.data.network.PhotoAIService

/** 写入历史记录 */
internal suspend fun recordHistory(
    viewModel: EnlargeViewModel,
    image: Bitmap,
    phase: PhotoAIService.ProcessingPhase.Processing,
    scaleRadio: Int?,
) {
    try {
        viewModel.currentHistoryId = viewModel.historyRepository.createRecord(
            thumbnail = image,
            code = phase.taskCode,
            type = viewModel._aiType.value,
            scaleRadio = scaleRadio,
            originalWidth = image.width,
            originalHeight = image.height,
        )
    } catch (e: kotlin.Exception) {
        // When creation throws, currentHistoryId keeps its previous value.
        Log.w("EnlargeViewModel", "写入历史记录失败: ${e.message}")
    }
}
