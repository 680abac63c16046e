/*
 * Asks the view model to render a thumbnail for one filter preset and stores the result in the
 * caller's state.
 */
package com.app.aiimglarger.presentation.adjust

import com.app.aiimglarger.data.model.FilterPreset

/**
 * Refreshes the thumbnail for a specific preset.
 */
internal fun refreshPresetThumbnail(
    viewModel: ImageAdjustViewModel,
    preset: FilterPreset,
    thumbnail: androidx.compose.runtime.MutableState<android.graphics.Bitmap?>,
    isLoading: androidx.compose.runtime.MutableState<Boolean>
) {
    viewModel.generatePresetThumbnail(preset) { bitmap ->
        thumbnail.value = bitmap
        // The bitmap is stored before loading ends, so the thumbnail is already set when the
        // loading flag turns false.
        isLoading.value = false
    }
}
