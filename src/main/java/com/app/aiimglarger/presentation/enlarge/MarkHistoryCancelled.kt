/*
 * Sets a history record's status to CANCELLED, and logs any exception from the repository without
 * passing it on.
 */
package com.app.aiimglarger.presentation.enlarge

import android.util.Log
import com.app.aiimglarger.data.model.ProcessingStatus

/** 更新历史状态为已取消 */
internal suspend fun markHistoryCancelled(viewModel: EnlargeViewModel, id: String) {
    try {
        viewModel.historyRepository.updateStatus(id, ProcessingStatus.CANCELLED)
    } catch (e: kotlin.Exception) {
        Log.w("EnlargeViewModel", "更新历史状态失败: ${e.message}")
    }
}
