/*
 * Press and hold on the image shows a temporary compare view. The view model's compare state is
 * toggled on press and toggled again on release.
 */
package com.app.aiimglarger.presentation.adjust

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer input handler for compare toggle (press and hold).
 */
internal class CompareTapHandler(
    private val viewModel: ImageAdjustViewModel
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // tryAwaitRelease returns both when the pointer lifts and when the gesture is cancelled,
        // so each press toggles twice and ends where it began.
        detectTapGestures(
            onPress = {
                viewModel.toggleCompare()
                tryAwaitRelease()
                viewModel.toggleCompare()
            }
        )
    }
}
