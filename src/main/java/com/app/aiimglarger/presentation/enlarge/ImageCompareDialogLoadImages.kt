/*
 * Builds a pair of ImageResult values, original first and processed second, each holding a bitmap
 * to show and the image's real pixel size. When a side has a Uri, its size comes from a
 * bounds-only decode of the stream, and its bitmap comes from loadBitmapFromUri. If that call
 * throws or gives null, the in-memory bitmap is passed through downsampleBitmap instead. Without a
 * Uri, the in-memory bitmap goes through downsampleBitmap and its own width and height are
 * reported. On the original side, cachedOriginalBitmap is used before originalImage.
 */
package com.app.aiimglarger.presentation.enlarge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

internal suspend fun loadImageResults(
    context: Context,
    originalImageUri: Uri?,
    cachedOriginalBitmap: Bitmap?,
    originalImage: Bitmap?,
    processedImageUri: Uri?,
    processedImage: Bitmap?
): Pair<ImageResult, ImageResult> {
    val originalResult = if (originalImageUri != null) {
        // Read only the bounds to get the real image size
        val origOptions = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // Failures here are swallowed; if the stream cannot be opened or decoded, outWidth and
        // outHeight stay non-positive and the size falls back to the in-memory bitmap below.
        runCatching {
            context.contentResolver.openInputStream(originalImageUri)?.use {
                BitmapFactory.decodeStream(it, null, origOptions)
            }
        }
        val w = origOptions.outWidth
        val h = origOptions.outHeight
        val bmp = runCatching {
            loadBitmapFromUri(context, originalImageUri)
        }.getOrNull() ?: (cachedOriginalBitmap ?: originalImage)?.let {
            downsampleBitmap(it, 2048)
        }
        // Example: bounds read as 4000x3000 report 4000 and 3000 even when bmp is smaller;
        // unreadable bounds with no in-memory bitmap report 0 and 0.
        ImageResult(
            bitmap = bmp,
            realW = if (w > 0) w else (cachedOriginalBitmap ?: originalImage)?.width ?: 0,
            realH = if (h > 0) h else (cachedOriginalBitmap ?: originalImage)?.height ?: 0
        )
    } else {
        val bmp = cachedOriginalBitmap ?: originalImage
        val down = bmp?.let { downsampleBitmap(it, 2048) }
        ImageResult(
            bitmap = down,
            realW = bmp?.width ?: 0,
            realH = bmp?.height ?: 0
        )
    }

    val processedResult = if (processedImageUri != null) {
        // Read only the bounds to get the real image size
        val procOptions = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        runCatching {
            context.contentResolver.openInputStream(processedImageUri)?.use {
                BitmapFactory.decodeStream(it, null, procOptions)
            }
        }
        val w = procOptions.outWidth
        val h = procOptions.outHeight
        val bmp = runCatching {
            loadBitmapFromUri(context, processedImageUri)
        }.getOrNull() ?: processedImage?.let { downsampleBitmap(it, 2048) }
        ImageResult(
            bitmap = bmp,
            realW = if (w > 0) w else processedImage?.width ?: 0,
            realH = if (h > 0) h else processedImage?.height ?: 0
        )
    } else {
        val bmp = processedImage
        val down = bmp?.let { downsampleBitmap(it, 2048) }
        ImageResult(
            bitmap = down,
            realW = bmp?.width ?: 0,
            realH = bmp?.height ?: 0
        )
    }

    return originalResult to processedResult
}
