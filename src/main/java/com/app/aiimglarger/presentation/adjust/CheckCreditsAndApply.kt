package com.app.aiimglarger.presentation.adjust

import com.app.aiimglarger.data.model.ModelType

/**
 * Checks if user has credits and shows no credits dialog if not.
 */
internal suspend fun checkCreditsAndApply(
    viewModel: ImageAdjustViewModel
) {
    if (viewModel.canProcess()) {
        // Set before applyAdjustments so the ONLINE type is already in place.
        viewModel.setModelType(ModelType.ONLINE)
        viewModel.applyAdjustments()
    } else {
        viewModel.setShowNoCreditsDialog(true)
    }
}
