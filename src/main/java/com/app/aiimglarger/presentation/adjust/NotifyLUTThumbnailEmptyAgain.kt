/*
 * Passes null to the LUT thumbnail callback, the same as notifyLUTThumbnailEmpty does.
 */
package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap

/**
 * 以空结果通知LUT缩略图回调
 */
fun ImageAdjustViewModel.notifyLUTThumbnailEmptyAgain(callback: (Bitmap?) -> Unit) {
    callback(null)
}
