/*
 * Produces two separate bitmaps from one source, keeping its aspect ratio. The preview's longer
 * side is capped at 1024px and the export's at 2048px. Each output is a scaled bitmap when the
 * source exceeds its cap, and a mutable copy otherwise. Neither result is the source object
 * itself.
 */
package com.app.aiimglarger.presentation.beauty

import android.graphics.Bitmap
import android.util.Log

/**
 * 缩放位图用于输出（预览图和导出图）
 */
internal fun scaleBitmapsForOutput(originalBitmap: Bitmap): Pair<Bitmap, Bitmap> {
    // 预览图：最大1024px
    val previewSize = 1024
    val previewBitmap = if (originalBitmap.width > previewSize || originalBitmap.height > previewSize) {
        // Example: a 4000x3000 source gives a scale of 1024/4000, so the preview is about
        // 1024x768.
        val scale = previewSize.toFloat() / maxOf(originalBitmap.width, originalBitmap.height)
        // A very thin 5000x3 source would truncate to a height of 0 (3 * 0.2048), so
        // coerceAtLeast(1) keeps each side at least 1px.
        val width = (originalBitmap.width * scale).toInt().coerceAtLeast(1)
        val height = (originalBitmap.height * scale).toInt().coerceAtLeast(1)
        Log.d("BeautyViewModel", "🔽 缩放预览图: ${originalBitmap.width}x${originalBitmap.height} -> ${width}x${height}")
        Bitmap.createScaledBitmap(originalBitmap, width, height, true)
    } else {
        // ARGB_8888 is used when the source config is null, and the copy is mutable.
        originalBitmap.copy(originalBitmap.config ?: Bitmap.Config.ARGB_8888, true)
    }
    
    // 导出图：最大2048px
    val exportSize = 2048
    // The same 4000x3000 source gives about 2048x1536 here. A 1800x1200 source skips scaling in
    // this branch even though its preview was scaled.
    val exportBitmap = if (originalBitmap.width > exportSize || originalBitmap.height > exportSize) {
        val scale = exportSize.toFloat() / maxOf(originalBitmap.width, originalBitmap.height)
        val width = (originalBitmap.width * scale).toInt().coerceAtLeast(1)
        val height = (originalBitmap.height * scale).toInt().coerceAtLeast(1)
        Log.d("BeautyViewModel", "💎 缩放导出图: ${originalBitmap.width}x${originalBitmap.height} -> ${width}x${height}")
        Bitmap.createScaledBitmap(originalBitmap, width, height, true)
    } else {
        originalBitmap.copy(originalBitmap.config ?: Bitmap.Config.ARGB_8888, true)
    }
    
    return Pair(previewBitmap, exportBitmap)
}
