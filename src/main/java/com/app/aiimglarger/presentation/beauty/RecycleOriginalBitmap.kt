package com.app.aiimglarger.presentation.beauty

import android.graphics.Bitmap

/**
 * Recycles the original bitmap to free memory
 */
internal fun recycleOriginalBitmap(originalBitmap: Bitmap) {
    // After this the bitmap can no longer be drawn or read, so callers must not touch it again.
    originalBitmap.recycle()
}
