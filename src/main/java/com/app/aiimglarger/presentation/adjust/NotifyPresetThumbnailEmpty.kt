/*
 * Passes null to the preset thumbnail callback so the caller learns no thumbnail exists.
 */
package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap

/**
 * 以空结果通知预设缩略图回调
 */
fun ImageAdjustViewModel.notifyPresetThumbnailEmpty(callback: (Bitmap?) -> Unit) {
    callback(null)
}
