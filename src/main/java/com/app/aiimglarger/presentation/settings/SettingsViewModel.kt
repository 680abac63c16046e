/*
 * Exposes whether batch review access is enabled and reports code unlock results to the settings
 * UI. The access flag mirrors the manager's flow, while each unlock attempt sets two boolean flags
 * that stay set until the UI calls clearUnlockEvents.
 */
package com.app.aiimglarger.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.app.aiimglarger.data.billing.ReviewAccessManager

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
	private val reviewAccessManager: ReviewAccessManager
) : ViewModel() {

	/**
	 * Started eagerly, so collection begins with the view model; reads false until the manager's
	 * flow emits.
	 */
	val hasBatchReviewAccess: StateFlow<Boolean> = reviewAccessManager.hasBatchReviewAccess
		.stateIn(
			scope = viewModelScope,
			started = SharingStarted.Eagerly,
			initialValue = false
		)

	private val _unlockSucceeded = MutableStateFlow(false)
	val unlockSucceeded: StateFlow<Boolean> = _unlockSucceeded.asStateFlow()

	private val _unlockFailed = MutableStateFlow(false)
	val unlockFailed: StateFlow<Boolean> = _unlockFailed.asStateFlow()

	/**
	 * Call after handling a result, since a StateFlow set again to the same true value emits
	 * nothing new.
	 */
	fun clearUnlockEvents() {
		_unlockSucceeded.value = false
		_unlockFailed.value = false
	}

	/** 審査用コードでバッチ審査アクセスの解放を試し、結果を unlockSucceeded / unlockFailed に反映する */
	fun unlockBatchReviewAccess(inputCode: String) {
		viewModelScope.launch {
			val success = reviewAccessManager.unlockBatchReviewAccess(inputCode)
			// Exactly one flag ends true: success=false gives succeeded=false and failed=true.
			_unlockSucceeded.value = success
			_unlockFailed.value = !success
		}
	}
}
