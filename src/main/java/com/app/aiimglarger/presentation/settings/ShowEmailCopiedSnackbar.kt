package com.app.aiimglarger.presentation.settings

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.app.aiimglarger.R

/**
 * Suspends until the snackbar is dismissed or acted on, and the copied address fills the message's
 * format argument.
 */
private suspend fun showEmailCopiedSnackbar(
	snackbarHostState: SnackbarHostState,
	context: Context,
	emailAddress: String
) = snackbarHostState.showSnackbar(
	context.getString(R.string.settings_email_copied, emailAddress)
)
