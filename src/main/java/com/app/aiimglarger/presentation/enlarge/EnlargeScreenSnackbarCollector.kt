/*
 * Shows each emitted string as a snackbar; showSnackbar suspends until dismissal, so collected
 * messages display one after another.
 */
package com.app.aiimglarger.presentation.enlarge

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class EnlargeScreenSnackbarCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value)
    }
}
