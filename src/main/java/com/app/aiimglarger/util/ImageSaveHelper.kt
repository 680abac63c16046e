/*
 * Writes images into the shared gallery through MediaStore and into app-cache files for sharing.
 * Both gallery methods pass a writer lambda to insertImage. insertImage inserts a pending row
 * under Pictures/AIEnlarger, streams the bytes through the writer on the IO dispatcher, then
 * clears the pending flag. On any exception it deletes the row and returns a failed Result.
 * createShareableUri works apart from MediaStore: it writes a cache file and wraps it with the
 * app's FileProvider authority.
 */
package com.app.aiimglarger.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.OutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves images into the gallery (MediaStore, Pictures/AIEnlarger) and makes shareable copies.
 */
@Singleton
class ImageSaveHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /** Copies the image at [sourceUri] into the gallery as a stream, without decoding it. */
    suspend fun saveUriToGallery(sourceUri: Uri, fileName: String, mimeType: String = "image/jpeg"): Result<Uri> =
        insertImage(fileName, mimeType) { out ->
            context.contentResolver.openInputStream(sourceUri)?.use { it.copyTo(out) }
                ?: throw IllegalStateException("Cannot read $sourceUri")
        }

    /**
     * Encodes [bitmap] straight into the new gallery entry. Only the exact string "image/png"
     * selects PNG; every other mime type is encoded as JPEG at quality 95, while the row still
     * stores [mimeType] as given.
     */
    suspend fun saveBitmapToGallery(bitmap: Bitmap, fileName: String, mimeType: String): Result<Uri> =
        insertImage(fileName, mimeType) { out ->
            val format = if (mimeType == "image/png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            // A false return from compress becomes an exception, so insertImage deletes the
            // half-written entry and returns a failure rather than a success.
            if (!bitmap.compress(format, 95, out)) throw IllegalStateException("Cannot encode image")
        }

    /** Writes [bitmap] to the cache and returns its FileProvider Uri, or null on failure. */
    fun createShareableUri(bitmap: Bitmap, mimeType: String): Uri? = try {
        val dir = File(context.cacheDir, "shared").apply { mkdirs() }
        // The mime type picks both the encoder and the file extension, so only "image/png" yields
        // a .png file.
        val png = mimeType == "image/png"
        val file = File(dir, "share_${System.currentTimeMillis()}.${if (png) "png" else "jpg"}")
        file.outputStream().use {
            bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 95, it)
        }
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    } catch (e: Exception) {
        // Any exception from writing the file or from the FileProvider lookup is reported only as
        // null, and the cause is dropped.
        null
    }

    /**
     * [write] receives an open stream to the new entry and must throw to signal failure, because a
     * normal return counts as success.
     */
    private suspend fun insertImage(fileName: String, mimeType: String, write: (OutputStream) -> Unit): Result<Uri> =
        withContext(Dispatchers.IO) {
            val resolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/AIEnlarger")
                // IS_PENDING 1 keeps the entry hidden from other apps while its bytes are still
                // being written.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            // When insert returns null there is no row to clean up, so a failure is returned at
            // once.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return@withContext Result.failure(IllegalStateException("MediaStore insert failed"))
            try {
                resolver.openOutputStream(uri)?.use(write) ?: throw IllegalStateException("Cannot open $uri")
                // The pending flag is cleared only after use has closed the stream, which
                // publishes the finished image. The update's row count is not checked.
                resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
                Result.success(uri)
            } catch (e: Exception) {
                // Deleting the row on any exception keeps an empty or partial pending entry out of
                // the gallery.
                resolver.delete(uri, null, null)
                Result.failure(e)
            }
        }
}
