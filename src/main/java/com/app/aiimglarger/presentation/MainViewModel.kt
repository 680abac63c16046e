package com.app.aiimglarger.presentation

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.aiimglarger.data.ads.AdManager
import com.app.aiimglarger.data.billing.CreditsManager
import com.app.aiimglarger.data.billing.PurchaseManager
import com.app.aiimglarger.data.local.PreferencesManager
import com.app.aiimglarger.domain.service.SingleImageEntryPolicy
import com.app.aiimglarger.domain.service.SingleImageEntryPolicyResolver
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The main screen's state: credits and purchase status, the history note, the single-image entry
 * policy and the rewarded ad that earns a free credit.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val preferencesManager: PreferencesManager,
    purchaseManager: PurchaseManager,
    creditsManager: CreditsManager,
    private val adManager: AdManager,
    private val singleImageEntryPolicyResolver: SingleImageEntryPolicyResolver
) : ViewModel() {

    val credits: StateFlow<Int> = creditsManager.credits
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    val hasPurchase: StateFlow<Boolean> = purchaseManager.hasPurchase
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val historyNoteSeen: StateFlow<Boolean> = preferencesManager.historyNoteSeen
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val isAdLoading: StateFlow<Boolean> = adManager.isAdLoading
    val isAdAvailable: StateFlow<Boolean> = adManager.isAdAvailable

    fun markHistoryNoteSeen() {
        viewModelScope.launch { preferencesManager.setHistoryNoteSeen() }
    }

    fun resolveSingleImageEntry(): SingleImageEntryPolicy = singleImageEntryPolicyResolver.resolve()

    fun preloadRewardedAd() = adManager.loadRewardedAd()

    /** Shows the rewarded ad; AdManager adds the credit for the reward. */
    fun showRewardedAd(activity: Activity, onRewarded: () -> Unit, onFailed: (String) -> Unit) {
        adManager.showRewardedAd(activity, onRewarded = onRewarded, onFailed = onFailed)
    }
}
