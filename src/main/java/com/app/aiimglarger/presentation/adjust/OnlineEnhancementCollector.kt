/*
 * Receives online enhancement phases and turns each one into the view model's progress, stage
 * label and state, writing a history record along the way. Progress runs from 0 to 0.3 during
 * upload, holds at 0.5 while the server works, then runs from 0.7 to 1.0 during download. The
 * Processing phase creates the history record and stores its id in the view model. Completed and
 * Failed later update history only when an id is present. On completion the result becomes the new
 * base image, and every adjustment, LUT and preset selection is reset.
 */
package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap
import com.app.aiimglarger.data.model.ImageAdjustParameters
import com.app.aiimglarger.data.model.ImageAdjustState
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.data.network.PhotoAIService
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the online enhancement phases to view model state and history records.
 */
class OnlineEnhancementCollector(
    private val viewModel: ImageAdjustViewModel,
    private val original: Bitmap
) : FlowCollector<PhotoAIService.ProcessingPhase> {
    override suspend fun emit(value: PhotoAIService.ProcessingPhase) {
        when (value) {
            is PhotoAIService.ProcessingPhase.Uploading -> {
                android.util.Log.d("ImageAdjustViewModel", "📤 上传中: ${value.progress.toInt()}%")
                // Upload progress arrives as a percentage and fills the first 30% of the bar; for
                // example, 50 becomes 50 / 100 × 0.3 = 0.15.
                viewModel._processingProgress.value = value.progress / 100f * 0.3f
                viewModel._processingStage.value = "uploading"
                viewModel._state.value = ImageAdjustState.Processing
            }
            is PhotoAIService.ProcessingPhase.Processing -> {
                android.util.Log.i("ImageAdjustViewModel", "⏳ 服务器处理中: taskCode=${value.taskCode}")
                // The bar is set to a fixed 0.5 here because no progress value is read from this
                // phase, so it jumps from at most 0.3 to 0.5.
                viewModel._processingProgress.value = 0.5f
                viewModel._processingStage.value = "processing"
                viewModel._state.value = ImageAdjustState.Processing
                // The thumbnail and dimensions come from the current original image when one is
                // set, otherwise from the bitmap this collector was built with.
                val srcForHistory = viewModel._originalImage.value ?: original
                // A history write failure is only logged, so processing continues and
                // currentHistoryId keeps whatever value it had before.
                try {
                    viewModel.currentHistoryId = viewModel.historyRepository.createRecord(
                        thumbnail = srcForHistory,
                        code = value.taskCode,
                        type = PhotoAIType.ENHANCE,
                        scaleRadio = null,
                        originalWidth = srcForHistory.width,
                        originalHeight = srcForHistory.height
                    )
                } catch (e: Exception) {
                    android.util.Log.w("ImageAdjustViewModel", "写入历史失败: ${e.message}")
                }
            }
            is PhotoAIService.ProcessingPhase.Downloading -> {
                android.util.Log.d("ImageAdjustViewModel", "📥 下载中: ${value.progress.toInt()}%")
                // Download fills the last 30% of the bar; for example, 40 gives 0.7 + 0.12 = 0.82.
                viewModel._processingProgress.value = 0.7f + (value.progress / 100f * 0.3f)
                viewModel._processingStage.value = "downloading"
                viewModel._state.value = ImageAdjustState.Processing
            }
            is PhotoAIService.ProcessingPhase.Completed -> {
                android.util.Log.i("ImageAdjustViewModel", "✅ 在线处理完成")
                android.util.Log.i("ImageAdjustViewModel", "   结果尺寸: ${value.bitmap.width}x${value.bitmap.height}")
                viewModel._processingProgress.value = 1.0f
                viewModel._processingStage.value = ""

                // 完成后直接清理旧流水线：调整参数/LUT/预设统一归零，强制重走基底
                val newImage = value.bitmap
                val maxPreviewDim = com.app.aiimglarger.data.util.Constants.LIVE_PREVIEW_MAX_SIZE
                val maxExportDim = 2048

                // The preview copy is capped at the live-preview limit, using the same
                // longest-side scaling as the export copy below.
                val newPreview = if (newImage.width > maxPreviewDim || newImage.height > maxPreviewDim) {
                    val scale = maxPreviewDim.toFloat() / maxOf(newImage.width, newImage.height)
                    val nw = (newImage.width * scale).toInt()
                    val nh = (newImage.height * scale).toInt()
                    android.graphics.Bitmap.createScaledBitmap(newImage, nw, nh, true)
                } else newImage

                // The longest side is scaled down to 2048 while keeping the aspect ratio. For
                // example, 4000x3000 gives a scale of 0.512 and a size of 2048x1536, with
                // fractions truncated by toInt. Images already within the limit are reused as they
                // are, without scaling.
                val newExport = if (newImage.width > maxExportDim || newImage.height > maxExportDim) {
                    val scale = maxExportDim.toFloat() / maxOf(newImage.width, newImage.height)
                    val nw = (newImage.width * scale).toInt()
                    val nh = (newImage.height * scale).toInt()
                    android.graphics.Bitmap.createScaledBitmap(newImage, nw, nh, true)
                } else newImage

                // The preview-size result becomes the new original. Later adjustments therefore
                // start from the enhanced image and do not stack on the old pipeline. The
                // export-size copy is kept alongside it.
                viewModel._originalImage.value = newPreview
                viewModel._previewImage.value = newPreview
                viewModel._exportImage.value = newExport
                viewModel.exportOriginalImage = newExport

                // The parameters, LUT, preset and their intensity panels are all cleared, and the
                // model type goes back to offline. The next edit then starts from defaults on the
                // new base.
                viewModel._parameters.value = ImageAdjustParameters()
                viewModel._selectedLUT.value = null
                viewModel._showLUTIntensity.value = false
                viewModel._selectedPreset.value = null
                viewModel._showPresetIntensity.value = false
                viewModel._modelType.value = ModelType.OFFLINE

                android.util.Log.i("ImageAdjustViewModel",
                    "🔄 Magic完成，旧调整已烘焙，新基底: Preview=${newPreview.width}x${newPreview.height} Export=${newExport.width}x${newExport.height}")

                // Success is published before the history calls run, so observers receive the new
                // preview even if those calls throw.
                viewModel._state.value = ImageAdjustState.Success(newPreview)

                // The status update and the result caching share one try block, so a failed status
                // update also skips the caching.
                viewModel.currentHistoryId?.let { historyId ->
                    try {
                        viewModel.historyRepository.updateStatus(
                            id = historyId,
                            status = ProcessingStatus.SUCCESS,
                            resultUrl = value.resultUrl
                        )
                        viewModel.historyRepository.cacheResultIfNeeded(
                            id = historyId,
                            resultUrl = value.resultUrl,
                            imageData = value.imageData
                        )
                    } catch (e: Exception) {
                        android.util.Log.w("ImageAdjustViewModel", "更新历史失败: ${e.message}")
                    }
                }
            }
            is PhotoAIService.ProcessingPhase.Failed -> {
                android.util.Log.e("ImageAdjustViewModel", "❌ 在线处理失败: ${value.error}")
                // Only the stage label is cleared on failure; the progress value keeps its last
                // setting.
                viewModel._processingStage.value = ""
                viewModel._state.value = ImageAdjustState.Error(value.error)
                viewModel.currentHistoryId?.let { historyId ->
                    try {
                        viewModel.historyRepository.updateStatus(
                            id = historyId,
                            status = ProcessingStatus.FAILED
                        )
                    } catch (e: Exception) {
                        android.util.Log.w("ImageAdjustViewModel", "更新历史失败: ${e.message}")
                    }
                }
            }
            is PhotoAIService.ProcessingPhase.Cancelled -> {
                android.util.Log.i("ImageAdjustViewModel", "🛑 在线处理已取消")
                viewModel._processingStage.value = ""
                // Cancellation returns the state to Idle and does not update history, so a record
                // created during Processing is left unchanged.
                viewModel._state.value = ImageAdjustState.Idle
            }
        }
    }
}
