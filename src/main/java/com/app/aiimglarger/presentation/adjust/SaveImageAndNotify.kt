/*
 * Saves the image through the view model, then sets toast state to report the outcome. A credit is
 * spent only when saving returns a URI.
 */
package com.app.aiimglarger.presentation.adjust

/**
 * Saves the image and shows appropriate toast notification.
 */
internal suspend fun saveImageAndNotify(
    viewModel: ImageAdjustViewModel,
    successMessage: String,
    errorMessage: String,
    isSaving: androidx.compose.runtime.MutableState<Boolean>,
    toastMessage: androidx.compose.runtime.MutableState<String>,
    showToast: androidx.compose.runtime.MutableState<Boolean>
) {
    val savedUri = viewModel.saveImage()
    // Cleared before the branch so that the saving indicator stops after both success and failure.
    isSaving.value = false
    if (savedUri != null) {
        viewModel.consumeCredit()
        toastMessage.value = successMessage
        showToast.value = true
    } else {
        toastMessage.value = errorMessage
        showToast.value = true
    }
}
