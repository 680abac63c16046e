/*
 * Holds fixed composable lambdas for button labels and review-access texts, each reading its
 * string resource at composition so it follows the current locale.
 */
package com.app.aiimglarger.presentation.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.app.aiimglarger.R

object ComposableSingletons {
	/**
	 * The RowScope receiver lets this fit a Material3 button content slot directly.
	 */
	val okButtonText: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.btn_ok))
	}

	val cancelButtonText: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.btn_cancel))
	}

	/**
	 * Plain composable type, suited to title or label slots.
	 */
	val reviewAccessTitle: @Composable () -> Unit = {
		Text(stringResource(R.string.settings_review_access_title))
	}

	val reviewAccessCodeLabel: @Composable () -> Unit = {
		Text(stringResource(R.string.settings_review_access_code_label))
	}
}
