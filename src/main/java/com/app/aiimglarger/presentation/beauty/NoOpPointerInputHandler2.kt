package com.app.aiimglarger.presentation.beauty

import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Second pointer handler with an empty body; it reacts to no input.
 */
internal val noOpPointerInputHandler1: PointerInputEventHandler = PointerInputEventHandler {}
