/*
 * Passes null to the LUT thumbnail callback so the caller learns no thumbnail exists.
 */
package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap

/**
 * 以空结果通知LUT缩略图回调
 */
fun ImageAdjustViewModel.notifyLUTThumbnailEmpty(callback: (Bitmap?) -> Unit) {
    callback(null)
}
