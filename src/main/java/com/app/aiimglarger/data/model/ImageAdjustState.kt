/*
 * Models the adjustment states: idle, processing, a resulting Bitmap, or an error message.
 */
package com.app.aiimglarger.data.model

import android.graphics.Bitmap

sealed class ImageAdjustState {
    object Idle : ImageAdjustState()
    object Processing : ImageAdjustState()
    data class Success(val image: Bitmap) : ImageAdjustState()
    data class Error(val message: String) : ImageAdjustState()
}
