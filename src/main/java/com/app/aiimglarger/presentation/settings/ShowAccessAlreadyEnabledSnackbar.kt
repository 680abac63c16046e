/*
 * Suspends while the snackbar saying review access is already enabled is shown, returning the
 * SnackbarResult from showSnackbar.
 */
package com.app.aiimglarger.presentation.settings

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.app.aiimglarger.R

internal suspend fun showAccessStatusMessage(
	snackbarHostState: SnackbarHostState,
	context: Context
) = snackbarHostState.showSnackbar(
	context.getString(R.string.settings_review_access_already_enabled)
)
