/*
 * Turns each phase emitted by the online photo service into view-model state for the beauty
 * screen. It maps the upload, server and download phases onto one progress value from 0 to 1, plus
 * a stage string. A history record is created when the server phase arrives. Its id, stored in the
 * view model's currentHistoryId, is later marked as succeeded, failed or cancelled. On completion
 * the result is scaled to the original image size for preview, while the unscaled server result is
 * kept for export. When face data is cached and the parameters report an adjustment,
 * beautification is applied to both on the Default dispatcher.
 */
package com.app.aiimglarger.presentation.beauty

import android.graphics.Bitmap
import android.util.Log
import com.app.aiimglarger.data.model.BeautyState
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.data.network.PhotoAIService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * imageToProcess is used only as a fallback for the history record when the view model holds no
 * original image.
 */
internal class BeautyProcessingCollector(
    private val viewModel: BeautyViewModel,
    private val imageToProcess: Bitmap
) : FlowCollector<PhotoAIService.ProcessingPhase> {

    /**
     * Every phase writes _processingStage and _state, but Failed and Cancelled leave
     * _processingProgress at whatever value it last had.
     */
    override suspend fun emit(phase: PhotoAIService.ProcessingPhase) {
        when (phase) {
            is PhotoAIService.ProcessingPhase.Uploading -> {
                // Upload fills the first 30% of the bar: progress 50 gives 0.5 × 0.3 = 0.15, and
                // 100 gives 0.3.
                val uploadProgress = (phase.progress / 100f) * 0.3f
                Log.d("BeautyViewModel", "📤 上传中: ${phase.progress.toInt()}%")
                viewModel._processingProgress.value = uploadProgress

                viewModel._processingStage.value = "uploading"
                viewModel._state.value = BeautyState.Processing(uploadProgress)
            }
            is PhotoAIService.ProcessingPhase.Processing -> {
                Log.i("BeautyViewModel", "⏳ 服务器处理中: taskCode=${phase.taskCode}")
                // The server phase has no percentage, so the bar sits at a fixed 0.5, between
                // upload's end at 0.3 and download's start at 0.7.
                viewModel._processingProgress.value = 0.5f

                viewModel._processingStage.value = "processing"
                viewModel._state.value = BeautyState.Processing(0.5f)

                // 写入历史
                val bmp = viewModel._originalImage.value ?: imageToProcess
                // A failed insert is only logged, so currentHistoryId keeps whatever value it held
                // before and processing carries on.
                try {
                    viewModel.currentHistoryId = viewModel.historyRepository.createRecord(
                        bmp,
                        phase.taskCode,
                        PhotoAIType.RETOUCH,
                        null,
                        bmp.width,
                        bmp.height
                    )
                } catch (e: Exception) {
                    Log.w("BeautyViewModel", "写入历史失败: ${e.message}")
                }
            }
            is PhotoAIService.ProcessingPhase.Downloading -> {
                // Download fills the last 30%: progress 50 gives 0.7 + 0.5 × 0.3 = 0.85, and 100
                // gives 1.0.
                val downloadProgress = 0.7f + (phase.progress / 100f) * 0.3f
                Log.d("BeautyViewModel", "📥 下载中: ${phase.progress.toInt()}%")
                viewModel._processingProgress.value = downloadProgress

                viewModel._processingStage.value = "downloading"
                viewModel._state.value = BeautyState.Processing(downloadProgress)
            }
            is PhotoAIService.ProcessingPhase.Completed -> {
                Log.i("BeautyViewModel", "✅ 在线处理完成")
                Log.i("BeautyViewModel", "   结果尺寸: ${phase.bitmap.width}x${phase.bitmap.height}")
                viewModel._processingProgress.value = 1f

                viewModel._processingStage.value = ""

                // 尺寸对齐：与原图尺寸不一致时缩放到原图尺寸
                val referenceBitmap = viewModel._originalImage.value
                // Scaling happens only when an original exists and either side differs. For
                // example, a 2048×2048 result with a 1024×768 original becomes 1024×768. With no
                // original, the result is used at its own size.
                val bitmap = if (referenceBitmap != null &&
                    (phase.bitmap.width != referenceBitmap.width || phase.bitmap.height != referenceBitmap.height)
                ) {
                    Bitmap.createScaledBitmap(phase.bitmap, referenceBitmap.width, referenceBitmap.height, true)
                } else {
                    phase.bitmap
                }
                // 更新原图引用（尺寸对齐后的版本）
                viewModel._originalImage.value = bitmap

                // 保存服务器返回的原版结果
                viewModel.beautyOriginalExportImage = phase.bitmap
                viewModel._modelType.value = ModelType.OFFLINE

                // 获取 MediaPipe 面部数据
                val faceData = viewModel.cachedFaceData
                val params = viewModel._parameters.value

                // Both conditions must hold; if either is missing, the else branch leaves the
                // preview and export unbeautified.
                if (faceData != null && params.hasAnyAdjustment()) {
                    // 在 bitmap（服务器结果，已尺寸对齐）上应用美化效果
                    val processedBitmap = withContext(Dispatchers.Default) {
                        viewModel.applyMediaPipeBeautification(bitmap, faceData, params)
                    }

                    viewModel._previewImage.value = processedBitmap

                    // 导出：在服务器原版结果上应用美化效果
                    val exportBitmap = withContext(Dispatchers.Default) {
                        viewModel.applyMediaPipeBeautification(phase.bitmap, faceData, params)
                    }
                    viewModel._exportImage.value = exportBitmap
                    // Success carries the preview version, not the export version.
                    viewModel._state.value = BeautyState.Success(processedBitmap)
                } else {
                    // 无面部数据或无美化参数，使用服务器结果原样
                    viewModel._previewImage.value = bitmap
                    viewModel._exportImage.value = phase.bitmap
                    viewModel._state.value = BeautyState.Success(bitmap)
                }

                // 更新历史
                val hid = viewModel.currentHistoryId ?: return
                try {
                    viewModel.historyRepository.updateStatus(hid, ProcessingStatus.SUCCESS, phase.resultUrl)
                    viewModel.historyRepository.cacheResultIfNeeded(hid, phase.resultUrl, phase.imageData)
                } catch (e: Exception) {
                    Log.w("BeautyViewModel", "更新历史失败: ${e.message}")
                }
            }
            is PhotoAIService.ProcessingPhase.Failed -> {
                Log.e("BeautyViewModel", "❌ 在线处理失败: ${phase.error}")
                viewModel._processingStage.value = ""
                viewModel._state.value = BeautyState.Error(phase.error)

                // Failure only updates an existing record; with no id, nothing is written to
                // history.
                val hid = viewModel.currentHistoryId
                if (hid != null) {
                    try {
                        viewModel.historyRepository.updateStatus(hid, ProcessingStatus.FAILED)
                    } catch (e: Exception) {
                        Log.w("BeautyViewModel", "更新历史失败: ${e.message}")
                    }
                }
            }
            is PhotoAIService.ProcessingPhase.Cancelled -> {
                Log.i("BeautyViewModel", "🛑 在线处理已取消")
                viewModel._processingStage.value = ""
                // Cancellation is reported as Idle, not as an error, and the progress value is
                // left untouched.
                viewModel._state.value = BeautyState.Idle

                val hid = viewModel.currentHistoryId
                if (hid != null) {
                    try {
                        viewModel.historyRepository.updateStatus(hid, ProcessingStatus.CANCELLED)
                    } catch (e: Exception) {
                        Log.w("BeautyViewModel", "更新历史失败: ${e.message}")
                    }
                }
            }
        }
    }
}
