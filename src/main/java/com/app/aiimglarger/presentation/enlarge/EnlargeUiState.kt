/*
 * Sealed set of states for an enlarge screen, covering idle, processing with progress, success
 * with sizes and time, error, saving, and a Uri once saved or ready to share.
 */
package com.app.aiimglarger.presentation.enlarge

import android.net.Uri

sealed class EnlargeUiState {
    object Idle : EnlargeUiState()
    data class Processing(val progress: Float = 0f) : EnlargeUiState()
    data class Success(
        val originalSize: String,
        val newSize: String,
        val processingTime: Long
    ) : EnlargeUiState()
    data class Error(val message: String) : EnlargeUiState()
    object Saving : EnlargeUiState()
    /**
     * Saved and ReadyToShare both carry only a Uri, so consumers tell them apart by type alone.
     */
    data class Saved(val uri: Uri) : EnlargeUiState()
    data class ReadyToShare(val uri: Uri) : EnlargeUiState()
}
