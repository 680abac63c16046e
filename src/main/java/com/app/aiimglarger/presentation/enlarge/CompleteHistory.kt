/*
 * Sets a history record to SUCCESS with the result URL, then has the repository cache the result
 * image, and logs any exception without passing it on.
 */
package com.app.aiimglarger.presentation.enlarge

import android.util.Log
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.data.network.PhotoAIService

/** 更新历史状态为成功,并缓存结果图 */
internal suspend fun completeHistory(
    viewModel: EnlargeViewModel,
    id: String,
    phase: PhotoAIService.ProcessingPhase.Completed,
) {
    try {
        // The status update runs first, so if it throws, the cache step is skipped.
        viewModel.historyRepository.updateStatus(id, ProcessingStatus.SUCCESS, phase.resultUrl)
        // 按需缓存结果图
        viewModel.historyRepository.cacheResultIfNeeded(id, phase.resultUrl, phase.imageData)
    } catch (e: kotlin.Exception) {
        Log.w("EnlargeViewModel", "更新历史状态失败: ${e.message}")
    }
}
