package com.app.aiimglarger.utils

import android.graphics.Bitmap
import kotlin.math.max

object ImageResizer {
    /** Largest output side that an offline upscale is allowed to produce. */
    private const val MAX_OUTPUT_DIMENSION = 8192

    /**
     * Shrinks [bitmap] so that enlarging it by [scale] stays within the output limit; returns the
     * same bitmap when nothing needs resizing.
     */
    fun resizeForProcessing(bitmap: Bitmap, scale: Int): Bitmap {
        val longer = max(bitmap.width, bitmap.height)
        // For 4096x2048 at scale 4, 16384 exceeds 8192 and the ratio is 0.5. That shrinks it to
        // 2048x1024, which enlarges to 8192x4096.
        if (longer * scale <= MAX_OUTPUT_DIMENSION) return bitmap
        val ratio = MAX_OUTPUT_DIMENSION.toFloat() / (longer * scale)
        return Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * ratio).toInt().coerceAtLeast(1),
            (bitmap.height * ratio).toInt().coerceAtLeast(1),
            true
        )
    }
}
