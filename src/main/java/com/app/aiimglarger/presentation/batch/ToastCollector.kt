/*
 * Collects a string flow, passing each emitted message to the status toast function in order.
 */
package com.app.aiimglarger.presentation.batch

import kotlinx.coroutines.flow.FlowCollector

internal class ToastCollector(
  private val showStatusToast: (String) -> Unit,
) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    showStatusToast(value)
  }
}
