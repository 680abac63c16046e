/*
 * Frees the receiver bitmap's pixel memory; it must not be drawn or read afterwards.
 */
package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap

/**
 * 回收原始 Bitmap
 */
fun Bitmap.recycleOriginalBitmap() {
    recycle()
}
