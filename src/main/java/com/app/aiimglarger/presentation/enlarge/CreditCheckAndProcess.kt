/*
 * Starts processing right away for any model type other than online; for the online model it first
 * asks the view model whether processing is allowed, and otherwise shows the no-credits dialog.
 */
package com.app.aiimglarger.presentation.enlarge

import androidx.compose.runtime.State
import com.app.aiimglarger.data.model.EnlargerOptions
import com.app.aiimglarger.data.model.ModelType

suspend fun checkCreditsAndProcess(
    viewModel: EnlargeViewModel,
    optionsState: State<EnlargerOptions>
) {
    if (currentEnlargeOptions(optionsState).modelType != ModelType.ONLINE) {
        viewModel.startProcessing()
    } else if (!viewModel.canProcess()) {
        viewModel.setShowNoCreditsDialog(true)
    } else {
        viewModel.startProcessing()
    }
}
