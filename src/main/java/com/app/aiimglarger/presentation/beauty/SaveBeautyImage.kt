/*
 * Saves the beauty image through the view model, clears the saving flag, and then shows a toast. A
 * credit is consumed only when saving returns a URI, and a null URI shows the failure message
 * instead.
 */
package com.app.aiimglarger.presentation.beauty

import android.content.Context
import androidx.compose.runtime.MutableState
import com.app.aiimglarger.R

suspend fun saveBeautyImage(
    viewModel: BeautyViewModel,
    context: Context,
    isSaving: MutableState<Boolean>,
    saveToastMessage: MutableState<String>,
    showSaveToast: MutableState<Boolean>
) {
    val uri = viewModel.saveImage()

    isSaving.value = false

    if (uri != null) {
        viewModel.consumeCredit()
        saveToastMessage.value = context.getString(R.string.label_image_saved_to_photos)
        showSaveToast.value = true
    } else {
        saveToastMessage.value = context.getString(R.string.label_failed_save_image)
        showSaveToast.value = true
    }
}
