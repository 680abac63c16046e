/*
 * Disposal result for a Compose effect: it removes the given observer from the owner's lifecycle
 * when the effect leaves composition or restarts.
 */
package com.app.aiimglarger.presentation.enlarge

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class EnlargeScreenDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
