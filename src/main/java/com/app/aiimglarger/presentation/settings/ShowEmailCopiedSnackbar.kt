/*
 * Shows a snackbar from a format string with the email inserted, suspending until it is dismissed.
 */
package com.app.aiimglarger.presentation.settings

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.app.aiimglarger.R

internal suspend fun showEmailCopiedMessage(
	snackbarHostState: SnackbarHostState,
	context: Context,
	email: String
) = snackbarHostState.showSnackbar(
	context.getString(R.string.settings_email_copied, email)
)
