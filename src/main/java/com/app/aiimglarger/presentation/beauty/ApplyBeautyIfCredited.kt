/*
 * Gates beauty processing on credits, either flagging the no-credits dialog or switching to the
 * online model and applying effects.
 */
package com.app.aiimglarger.presentation.beauty

import com.app.aiimglarger.data.model.ModelType

suspend fun applyBeautyIfCredited(viewModel: BeautyViewModel) {
    if (!viewModel.canProcess()) {
        viewModel.showNoCreditsDialog = true
    } else {
        viewModel.modelType = ModelType.ONLINE
        viewModel.applyBeautyEffects()
    }
}
