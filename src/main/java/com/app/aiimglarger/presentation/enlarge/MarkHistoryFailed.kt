/*
 * Sets a history record's status to FAILED, and logs any exception from the repository without
 * passing it on.
 */
package com.app.aiimglarger.presentation.enlarge

import android.util.Log
import com.app.aiimglarger.data.model.ProcessingStatus

/** 更新历史状态为失败 */
internal suspend fun markHistoryFailed(viewModel: EnlargeViewModel, id: String) {
    try {
        viewModel.historyRepository.updateStatus(id, ProcessingStatus.FAILED)
    } catch (e: kotlin.Exception) {
        Log.w("EnlargeViewModel", "更新历史状态失败: ${e.message}")
    }
}
