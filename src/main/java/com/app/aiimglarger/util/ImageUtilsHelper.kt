package com.app.aiimglarger.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max

/** Loads images scaled to a maximum size and saves bitmaps into the gallery. */
@Singleton
class ImageUtilsHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * This is a separate ImageSaveHelper built on the same application context, not the injected
     * singleton.
     */
    private val saveHelper = ImageSaveHelper(context)

    /** Decodes the image at [uri] with its longer side at most [maxSize], or null. */
    fun loadBitmapFromUri(uri: Uri, maxSize: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // Zero or negative bounds mean the stream could not be opened or is not a decodable image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // The sample doubles while the halved longer side still reaches maxSize. For example, 4000
        // px with maxSize 1000 stops at sample 4 (4000/8 = 500), so it decodes at 1000.
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) sample *= 2
        val options = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val decoded = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: return null
        val (w, h) = calcDisplaySize(decoded.width, decoded.height, maxSize)
        // A sampled decode can still exceed maxSize, and it is scaled down exactly here. When it
        // already fits, the decoded bitmap is returned as is.
        return if (w == decoded.width && h == decoded.height) decoded else Bitmap.createScaledBitmap(decoded, w, h, true)
    }

    /** Saves [bitmap] as JPEG (PNG if it has alpha) named with [prefix]; the gallery Uri, or null. */
    suspend fun saveBitmapToGallery(bitmap: Bitmap, prefix: String): Uri? {
        // An image with alpha is saved as PNG so its transparency is kept.
        val png = bitmap.hasAlpha()
        val name = "$prefix${System.currentTimeMillis()}.${if (png) "png" else "jpg"}"
        return saveHelper.saveBitmapToGallery(bitmap, name, if (png) "image/png" else "image/jpeg").getOrNull()
    }

    companion object {
        /** [width] x [height] scaled to fit [maxSize] on the longer side, keeping the aspect ratio. */
        fun calcDisplaySize(width: Int, height: Int, maxSize: Int): Pair<Int, Int> {
            val longer = max(width, height)
            if (longer <= maxSize) return width to height
            val ratio = maxSize.toFloat() / longer
            // For 3000x2000 with maxSize 1500, the ratio is 0.5, giving 1500x1000. Each side is at
            // least 1, even for very thin images.
            return (width * ratio).toInt().coerceAtLeast(1) to (height * ratio).toInt().coerceAtLeast(1)
        }
    }
}
