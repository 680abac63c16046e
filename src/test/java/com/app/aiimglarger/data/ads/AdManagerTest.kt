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

    @Test fun watchingALoadedAdEarnsOneCredit() = runBlocking {
        val before = credits.getCredits()
        ads.loadRewardedAd()
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(ads.isRewardedAdReady())
        val events = mutableListOf<String>()
        ads.showRewardedAd(activity, { events += "shown" }, { events += "rewarded" }, { events += "dismissed" })
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("shown", "rewarded", "dismissed"), events)
        // The credit is added by a coroutine on the main looper around a DataStore write.
        repeat(100) {
            if (credits.getCredits() == before + 1) return@repeat
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(before + 1, credits.getCredits())
    }

    @Test fun showingWithNoAdLoadedReportsTheFailure() {
        var failure: String? = null
        ads.showRewardedAd(activity, onFailed = { failure = it })
        assertEquals("Ad is initializing", failure)
    }
}
