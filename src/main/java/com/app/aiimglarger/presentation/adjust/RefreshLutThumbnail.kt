/*
 * Asks the view model to render one LUT's thumbnail and writes the result into the caller's
 * Compose state holders.
 */
package com.app.aiimglarger.presentation.adjust

import com.app.aiimglarger.data.model.LUTItem

/**
 * Refreshes the thumbnail for a specific LUT.
 */
internal fun refreshLutThumbnail(
    viewModel: ImageAdjustViewModel,
    lut: LUTItem,
    thumbnail: androidx.compose.runtime.MutableState<android.graphics.Bitmap?>,
    isLoading: androidx.compose.runtime.MutableState<Boolean>
) {
    viewModel.generateLUTThumbnail(lut) { bitmap ->
        thumbnail.value = bitmap
        // The loading flag is cleared only inside this callback, so it stays set until the
        // callback runs.
        isLoading.value = false
    }
}
