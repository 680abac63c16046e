package com.app.aiimglarger.presentation.enlarge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri

/**
 * Decodes the full image through ImageDecoder and returns a mutable ARGB_8888 copy; decode
 * failures propagate to the caller.
 */
internal fun decodeImage(context: Context, uri: Uri): Bitmap {
    val source = ImageDecoder.createSource(context.contentResolver, uri)
    // Decoded bitmaps are immutable; copy to a mutable ARGB_8888 bitmap for processing
    return ImageDecoder.decodeBitmap(source).copy(Bitmap.Config.ARGB_8888, true)
}
