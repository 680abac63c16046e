/*
 * Prepares the crop screen by writing the current bitmap as a JPEG into the cache directory and
 * exposing that file as a FileProvider content URI. It then stores the URI in the crop-source
 * state and raises the crop-screen flag.
 */
package com.app.aiimglarger.presentation.enlarge

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cropAndStoreSource(
    context: Context,
    currentBitmap: Bitmap,
    cropSourceUri: MutableState<Uri?>,
    showCropScreen: MutableState<Boolean>
) {
    val tempFile = File(context.cacheDir, "temp_crop_${System.currentTimeMillis()}.jpg")
    // Write the bitmap to a cache file off the main thread and expose it through the FileProvider
    val uri = withContext(Dispatchers.IO) {
        tempFile.outputStream().use { out ->
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
        }
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", tempFile)
    }
    setCropSourceUri(cropSourceUri, uri)
    // This runs after the URI is stored, so the crop screen opens with its source already set.
    setShowCropScreen(showCropScreen, true)
}
