package com.app.aiimglarger.data.network

import android.graphics.Bitmap

/**
 * The PhotoAI server's two calls: upload an image for a job of [type] and ask for a job's status.
 */
interface PhotoAIRemoteClient {
    /** Uploads [bitmap]; [onProgress] gets 0..100. Returns the task code. */
    suspend fun uploadImage(
        bitmap: Bitmap,
        type: Int,
        username: String,
        scaleRadio: Int?,
        onProgress: (Float) -> Unit
    ): String

    /** Returns (status, result URL); status is `waiting`, `processing`, `success`, `failed` or `removed`. */
    suspend fun checkStatusOnce(taskCode: String, type: Int, scaleRadio: Int?): Pair<String, String>
}

/**
 * The online enlarge server: the same two calls, always an enlarge job.
 */
interface OnlineUpscaleRemoteClient {
    /**
     * Same contract as PhotoAIRemoteClient.uploadImage, except that scaleRadio is required.
     */
    suspend fun uploadImage(
        bitmap: Bitmap,
        username: String,
        scaleRadio: Int,
        onProgress: (Float) -> Unit
    ): String

    /**
     * Same (status, result URL) pair and status values as PhotoAIRemoteClient.checkStatusOnce.
     */
    suspend fun checkStatusOnce(taskCode: String, scaleRadio: Int?): Pair<String, String>
}
