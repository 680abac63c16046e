/*
 * Takes each event of the offline processing flow and writes it into the view model's state.
 * Progress is stored only at coarse steps. Success publishes the result bitmap, URI, MIME type,
 * sizes and elapsed time. Error publishes a localized message and switches the view model to
 * online mode. The shared Ref holds the image that was actually processed. When it is not the same
 * object as the original input, restoreImageSize runs on the IO dispatcher after success or error.
 * startTime must come from System.currentTimeMillis, because the elapsed time is measured against
 * that clock.
 */
package com.app.aiimglarger.presentation.enlarge

import android.graphics.Bitmap
import android.util.Log
import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.ProcessingResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/** 处理离线处理流中的各类事件（进度/成功/错误），并更新UI状态 */
internal class ProcessOfflineCollector(
    private val viewModel: EnlargeViewModel,
    private val startTime: Long,
    /** 记录实际处理的图片（可能经过自动调整） */
    private val processedImage: Ref.ObjectRef<Bitmap>,
    /** 原始输入图片（用于对比是否被调整） */
    private val image: Bitmap,
) : FlowCollector<ProcessingResult> {
    override suspend fun emit(value: ProcessingResult) {
        when (value) {
            is ProcessingResult.Progress -> {
                // 只在跨过25%档位或接近完成时记录日志并更新进度
                val progressPercent = (value.progress * 100).toInt()
                // The stored progress changes only when an update passes, so the comparison is
                // always against the last accepted step. Example: with 0.52 stored, 0.74 gives
                // 74/25 = 2, which is not greater than 52/25 = 2, so it is skipped. Then 0.75
                // gives 3, which is greater than 2, so it is stored. From 99% on, every event
                // passes.
                val lastProgressPercent = (viewModel._processingProgress.value * 100).toInt()
                val shouldUpdate = when {
                    progressPercent / 25 > lastProgressPercent / 25 -> true
                    progressPercent >= 99 -> true
                    else -> false
                }
                if (shouldUpdate) {
                    Log.d("EnlargeViewModel", "进度: $progressPercent% - ${value.currentStep}")
                    viewModel._processingProgress.value = value.progress
                }
            }
            is ProcessingResult.Success -> {
                Log.d("EnlargeViewModel", "=== 处理成功 ===")
                Log.d("EnlargeViewModel", "输出图片: ${value.outputSize.width}x${value.outputSize.height}")
                // The preview bitmap is built off the main thread, and its result is then
                // published to the state.
                val resultBitmap = withContext(Dispatchers.IO) {
                    previewBitmap(viewModel, value)
                }
                viewModel._processedBitmap.value = resultBitmap
                viewModel._processedImageUri.value = value.outputUri
                // 记录结果格式
                viewModel.processedResultMimeType = value.outputMimeType
                viewModel._isProcessing.value = false
                val elapsedTime = System.currentTimeMillis() - startTime
                // Both the reported input size and the log message below use the image held in the
                // Ref, which may be the adjusted one, not the raw input.
                val originalSize = "${processedImage.element.width}x${processedImage.element.height}"
                val outputSize = "${value.outputSize.width}x${value.outputSize.height}"
                viewModel._uiState.value = EnlargeUiState.Success(originalSize, outputSize, elapsedTime)
                // 记录输入图片被自动调整的情况
                if (processedImage.element !== image) {
                    Log.i("EnlargeViewModel", "ℹ️ 图片已自动调整: ${image.width}x${image.height} → ${processedImage.element.width}x${processedImage.element.height}")
                }
                // 处理用图片与原图不同时，在IO线程上清理
                processedImage.element.takeIf { it !== image }?.let {
                    // This is the same identity check as above, so restoreImageSize only runs when
                    // an adjusted copy was used.
                    withContext(Dispatchers.IO) { restoreImageSize(processedImage) }
                }
            }
            is ProcessingResult.Error -> {
                Log.e("EnlargeViewModel", "处理失败: ${value.message}")
                viewModel._isProcessing.value = false
                // 离线处理失败时切换回在线模式
                val offlineFailureMessage = viewModel.context.getString(R.string.error_offline_failed_try_online)
                viewModel._uiState.value = EnlargeUiState.Error(offlineFailureMessage)
                // The error state is published before switching to online mode, and
                // restoreImageSize still runs afterwards.
                viewModel.switchToOnlineForStability()
                // 发生错误时同样清理调整过的图片
                if (processedImage.element !== image) {
                    withContext(Dispatchers.IO) {
                        restoreImageSize(processedImage)
                    }
                }
            }
        }
    }
}
