/*
 * Builds a tap-gesture handler that toggles compare mode when a press starts and toggles it back
 * once the press is released or cancelled.
 */
package com.app.aiimglarger.presentation.beauty

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

internal fun beautyTapGestureHandler(viewModel: BeautyViewModel): PointerInputEventHandler {
    return PointerInputEventHandler {
        detectTapGestures(
            onPress = {
                viewModel.toggleCompare()
                this.tryAwaitRelease()
                viewModel.toggleCompare()
            },
        )
    }
}
