/*
 * Supplies a pointer input handler with an empty body, so it ignores input.
 */
package com.app.aiimglarger.presentation.beauty

import androidx.compose.ui.input.pointer.PointerInputEventHandler

internal val processingImagePointerHandler: PointerInputEventHandler = PointerInputEventHandler {}
