/*
 * Logs memory usage; on a monitor warning, clears the adjustment processor's cache and requests
 * garbage collection.
 */
package com.app.aiimglarger.presentation.adjust

import android.util.Log

/**
 * 检查内存状态并决定是否需要清理
 */
fun ImageAdjustViewModel.checkMemoryStatus() {
    memoryMonitor.logMemoryStatus()
    
    if (memoryMonitor.isMemoryWarning()) {
        Log.w("ImageAdjustViewModel", "⚠️ 内存使用过高，清理缓存")
        adjustProcessor.clearCache()
        System.gc()
    }
}
