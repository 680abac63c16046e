package com.app.aiimglarger.data.model

import android.net.Uri

/** The state of one image in a batch. */
enum class BatchStatus {
    /**
     * A new item starts PENDING at scale 4 and progress 0, not saved and not saving.
     */
    PENDING,
    PROCESSING,
    COMPLETED,
    FAILED,
    CANCELLED
}

/**
 * One image of the batch: its source, size and chosen scale, its status and progress, and once
 * completed the result file, saved or not.
 */
data class BatchImageItem(
    val id: String,
    val originalImageUri: Uri,
    val originalImageName: String,
    val imageSize: ImageSize,
    val status: BatchStatus = BatchStatus.PENDING,
    val scale: Int = 4,
    val progress: Float = 0f,
    val outputUri: Uri? = null,
    val errorMessage: String? = null,
    val isSaved: Boolean = false,
    val isSaving: Boolean = false
)
