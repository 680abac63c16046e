/*
 * Wraps the captured settings values in a callable shaped like Compose ColumnScope content with
 * composer and change flags, so settingsColumnContent can be passed as that lambda.
 */
package com.app.aiimglarger.presentation.settings

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer

import kotlinx.coroutines.CoroutineScope

private class SettingsColumnContentLambda(
	private val context: Context,
	private val email: String,
	private val value: Long,
	private val scope: CoroutineScope,
	private val state: SnackbarHostState
) : Function3<ColumnScope, Composer?, Int, Unit> {
	/**
	 * Passes captured values first, then the three call arguments; a null composer goes through as
	 * is.
	 */
	override fun invoke(
		columnScope: ColumnScope,
		composer: Composer?,
		changed: Int
	) {
		settingsColumnContent(
			context,
			email,
			value,
			scope,
			state, columnScope, composer, changed
		)
	}
}
