/*
 * Saves a bitmap on the IO dispatcher, then clears the cropping flag and passes a content URI back
 * on the caller's context.
 */
package com.app.aiimglarger.presentation.components

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Writes the cropped bitmap to the cache dir as JPEG and hands its content URI to onCropped.
internal suspend fun cropAndSaveImage(
  onCropped: (Uri) -> Unit,
  context: Context,
  bitmap: Bitmap,
  isCropping: MutableState<Boolean>,
)  {
  val uri = withContext(context = Dispatchers.IO) {
    // The timestamp gives each save its own name, for example cropped_1700000000000.jpg.
    val file = File(context.cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
    // The stream is closed by use even if compress throws, and the quality is 95 of 100.
    FileOutputStream(file).use { out ->
      bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
    }
    // The authority must match a FileProvider declared for this package, or getUriForFile throws
    // IllegalArgumentException.
    FileProvider.getUriForFile(
      context,
      "${context.packageName}.fileprovider",
      file
    )
  }
  // This runs back on the caller's dispatcher. If saving throws, the flag is not reset and the
  // callback is not called.
  isCropping.value = false
  onCropped(uri)
}
