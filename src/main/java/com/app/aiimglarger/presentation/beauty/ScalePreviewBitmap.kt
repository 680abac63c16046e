/*
 * Shrinks a preview so its longer side is at most 512px, keeping aspect ratio. When it already
 * fits, it returns a mutable copy instead, so the result is never the input object.
 */
package com.app.aiimglarger.presentation.beauty

import android.graphics.Bitmap

/**
 * 缩放预览图用于美颜UI显示
 */
internal fun scalePreviewBitmap(previewBitmap: Bitmap): Bitmap {
    val maxSize = 512
    return if (previewBitmap.width > maxSize || previewBitmap.height > maxSize) {
        // Example: a 1024x768 preview gives a scale of 0.5, producing 512x384.
        val scale = maxSize.toFloat() / maxOf(previewBitmap.width, previewBitmap.height)
        Bitmap.createScaledBitmap(
            previewBitmap,
            (previewBitmap.width * scale).toInt().coerceAtLeast(1),
            (previewBitmap.height * scale).toInt().coerceAtLeast(1),
            true
        )
    } else {
        previewBitmap.copy(previewBitmap.config ?: Bitmap.Config.ARGB_8888, true)
    }
}
