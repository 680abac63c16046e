/*
 * Beautifies the full-size bitmap carried by a completed processing phase, using the passed
 * parameters rather than the current state.
 */
package com.app.aiimglarger.presentation.beauty

import android.graphics.Bitmap
import android.util.Log

import com.app.aiimglarger.data.model.BeautyParameters
import com.app.aiimglarger.data.model.FaceData
import com.app.aiimglarger.data.network.PhotoAIService

internal suspend fun BeautyViewModel.onlineBeautyFinalExport(
    finalPreview: Bitmap,
    phase: PhotoAIService.ProcessingPhase,
    params: BeautyParameters,
    faceData: FaceData
): Bitmap = runCatching {
    // The cast throws if phase is not Completed, and runCatching turns that, like a processor
    // failure, into the preview fallback.
    val magicAiBitmap = (phase as PhotoAIService.ProcessingPhase.Completed).bitmap
    beautyProcessor.applyBeautyEffects(magicAiBitmap, params, faceData)
}.getOrElse {
    // Fall back to the already beautified preview when the full-size result fails
    Log.w("BeautyViewModel", "⚠️ Magic后导出图美颜失败，降级用预览图: ${it.message}")
    finalPreview
}
