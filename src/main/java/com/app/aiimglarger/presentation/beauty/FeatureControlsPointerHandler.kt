package com.app.aiimglarger.presentation.beauty

import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Pointer handler with an empty body around the feature controls; it reacts to no input.
 */
internal val featureControlsPointerHandler: PointerInputEventHandler = PointerInputEventHandler {}
