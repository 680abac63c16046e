/*
 * Saves the image if the view model permits processing; otherwise it shows the no-credits dialog.
 */
package com.app.aiimglarger.presentation.enlarge

suspend fun checkCreditsAndSave(viewModel: EnlargeViewModel) {
    if (!viewModel.canProcess()) {
        viewModel.setShowNoCreditsDialog(true)
    } else {
        viewModel.saveImage()
    }
}
