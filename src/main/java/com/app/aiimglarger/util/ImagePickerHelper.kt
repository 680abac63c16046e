package com.app.aiimglarger.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/** Makes the file a camera picture is written to, handed out through the app's FileProvider. */
@Singleton
class ImagePickerHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Each call names a new file after the current millisecond and does not create it. The
     * authority must match the declared FileProvider.
     */
    fun createCameraImageUri(): Uri {
        val dir = File(context.cacheDir, "camera").apply { mkdirs() }
        val file = File(dir, "camera_${System.currentTimeMillis()}.jpg")
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }
}
