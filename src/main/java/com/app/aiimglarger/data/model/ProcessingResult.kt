/*
 * Models what image processing reports: progress with its current step, a finished output with
 * timing and sizes, or a failure.
 */
package com.app.aiimglarger.data.model

import android.net.Uri

/**
 * Result returned from processing an image (progress, success, or error).
 */
sealed class ProcessingResult {
    data class Success(
        val outputUri: Uri,
        val outputMimeType: String,
        val processingTime: Long,
        val originalSize: ImageSize,
        val outputSize: ImageSize
    ) : ProcessingResult()

    /**
     * The exception is optional, so a failure may carry only a message.
     */
    data class Error(val message: String, val exception: Throwable? = null) : ProcessingResult()

    data class Progress(
        val progress: Float,
        val currentStep: String
    ) : ProcessingResult()
}
