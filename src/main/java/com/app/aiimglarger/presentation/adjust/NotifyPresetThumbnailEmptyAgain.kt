/*
 * Passes null to the preset thumbnail callback, the same as notifyPresetThumbnailEmpty does.
 */
package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap

/**
 * 以空结果通知预设缩略图回调
 */
fun ImageAdjustViewModel.notifyPresetThumbnailEmptyAgain(callback: (Bitmap?) -> Unit) {
    callback(null)
}
