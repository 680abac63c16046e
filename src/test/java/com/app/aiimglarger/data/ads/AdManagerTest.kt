/*
 * Checks an AdManager built through BillingModule's real providers while no ad has loaded yet.
 * showRewardedAd is called straight after construction, and its onFailed callback must report that
 * the ad is still initializing.
 */
package com.app.aiimglarger.data.ads

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.app.aiimglarger.data.billing.CreditsManager
import com.app.aiimglarger.di.BillingModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val credits: CreditsManager = BillingModule.provideCreditsManager(context)
    private val ads: AdManager = BillingModule.provideAdManager(context, credits)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test fun showingWithNoAdLoadedReportsTheFailure() {
        var failure: String? = null
        // No looper time passes before the call, and the assert follows at once, so the failure
        // must be delivered synchronously.
        ads.showRewardedAd(activity, onFailed = { failure = it })
        assertEquals("Ad is initializing", failure)
    }
}
