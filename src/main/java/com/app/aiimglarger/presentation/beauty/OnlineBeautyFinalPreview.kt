/*
 * Beautifies the preview bitmap with the passed parameters and face data; unlike the export path,
 * it has no fallback on failure.
 */
package com.app.aiimglarger.presentation.beauty

import android.graphics.Bitmap

import com.app.aiimglarger.data.model.BeautyParameters
import com.app.aiimglarger.data.model.FaceData

internal suspend fun BeautyViewModel.onlineBeautyFinalPreview(
    magicPreviewBitmap: Bitmap,
    params: BeautyParameters,
    faceData: FaceData
): Bitmap = beautyProcessor.applyBeautyEffects(magicPreviewBitmap, params, faceData)
