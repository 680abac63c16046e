/*
 * Hands a finished LUT thumbnail to the caller's callback; this path never passes null.
 */
package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap

/**
 * 通知LUT缩略图生成完成
 */
fun ImageAdjustViewModel.notifyLUTThumbnailResult(callback: (Bitmap?) -> Unit, result: Bitmap) {
    callback(result)
}
