/*
 * Serves as a DisposableEffect result: when the effect leaves composition or restarts, dispose
 * detaches the observer from the owner's lifecycle.
 */
package com.app.aiimglarger.presentation.batch

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  override fun dispose() {
    this.lifecycleOwner.lifecycle.removeObserver(this.observer)
  }
}
