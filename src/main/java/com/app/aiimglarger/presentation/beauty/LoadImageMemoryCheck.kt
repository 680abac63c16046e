/*
 * Logs memory status after a load; when the monitor warns, clears the processor cache and requests
 * garbage collection.
 */
package com.app.aiimglarger.presentation.beauty

import android.util.Log

/**
 * 加载图片后的内存检查
 */
internal fun BeautyViewModel.checkMemoryAfterLoad() {
    memoryMonitor.logMemoryStatus()
    if (memoryMonitor.isMemoryWarning()) {
        Log.w("BeautyViewModel", "⚠️ 内存使用过高，清理缓存")
        beautyProcessor.clearCache()
        System.gc()
    }
}
