/*
 * Runs the online beauty path for one bitmap. It first refuses to start when the memory monitor
 * reports this resolution as unsafe. Otherwise it publishes Processing(0) and collects the photo
 * AI service's flow through a BeautyProcessingCollector built from this view model and the image.
 * Any failure other than cancellation clears the processing stage and publishes an Error state
 * with a localized message.
 */
package com.app.aiimglarger.presentation.beauty

import android.graphics.Bitmap
import android.util.Log

import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.BeautyState

import java.util.concurrent.CancellationException

/**
 * Apply online beauty processing using PhotoAIService
 * @param imageToProcess Bitmap to process
 */
internal suspend fun BeautyViewModel.applyOnlineBeautyProcessing(
    imageToProcess: Bitmap
) {
    try {
        Log.i("BeautyViewModel", "========================================")
        Log.i("BeautyViewModel", "🌐 在线美颜处理")
        Log.i("BeautyViewModel", "========================================")
        Log.i("BeautyViewModel", "📸 使用导出图: ${imageToProcess.width}x${imageToProcess.height}")
        
        // 内存检查
        val memoryCheck = memoryMonitor.checkResolutionMemorySafety(imageToProcess.width, imageToProcess.height)
        // On an unsafe check the state becomes Error and the function returns before any
        // Processing state is set or the service is called.
        if (!memoryCheck.isSafe) {
            Log.w("BeautyViewModel", "⚠️ 内存不足，需要 ${memoryCheck.estimatedMemoryMB}MB，可用 ${memoryCheck.availableMemoryMB}MB")
            val errorMsg = context.getString(R.string.error_oom_close_apps)
            _state.value = BeautyState.Error(errorMsg)
            return
        }
        
        // 进度从0开始，由收集器更新
        _state.value = BeautyState.Processing(0f)

        // Collecting suspends here until the returned flow completes or throws. Exceptions from
        // either the flow or the collector land in the catch below.
        photoAIService.processImage(
            imageToProcess,
            3,
            "android_user",
            null
        ).collect(BeautyProcessingCollector(this, imageToProcess))

    } catch (e: Throwable) {
        // Catching Throwable would also catch coroutine cancellation, so it is rethrown to let the
        // coroutine stop instead of showing an error.
        if (e is CancellationException) {
            throw e
        }
        Log.e("BeautyViewModel", "在线处理异常", e)
        // The stage value is cleared before the Error state is published.
        _processingStage.value = ""
        val errorMsg = context.getString(R.string.error_online_processing_failed)
        _state.value = BeautyState.Error(errorMsg)
    }
}
