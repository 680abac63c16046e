/*
 * Delegates to imageUtils.loadBitmapFromUri with 2048, the export bound, and may return null.
 */
package com.app.aiimglarger.presentation.beauty

import android.graphics.Bitmap
import android.net.Uri

internal fun BeautyViewModel.loadOriginalBitmap(imageUri: Uri): Bitmap? {
    return imageUtils.loadBitmapFromUri(imageUri, 2048)
}
