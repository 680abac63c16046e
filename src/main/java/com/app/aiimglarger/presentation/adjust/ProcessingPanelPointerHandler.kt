/*
 * An empty pointer handler for use while a panel is processing.
 */
package com.app.aiimglarger.presentation.adjust

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Pointer handler that does nothing. */
internal object ProcessingPanelPointerHandler : PointerInputEventHandler {
    /**
     * The body is empty, so no gesture has any effect.
     */
    override suspend fun PointerInputScope.invoke() {}
}
