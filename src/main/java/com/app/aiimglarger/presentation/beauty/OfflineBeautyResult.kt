/*
 * Returns the original bitmap processed with the current beauty parameters and face data;
 * processor exceptions reach the caller.
 */
package com.app.aiimglarger.presentation.beauty

import android.graphics.Bitmap

import com.app.aiimglarger.data.model.FaceData

internal suspend fun BeautyViewModel.offlineBeautyResult(original: Bitmap, faceData: FaceData): Bitmap =
    beautyProcessor.applyBeautyEffects(
        original,
        _parameters.value,
        faceData
    )
