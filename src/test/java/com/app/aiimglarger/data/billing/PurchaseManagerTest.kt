/*
 * Builds PurchaseManager through BillingModule with its real billing and review-access
 * collaborators. It must report no purchase until setPurchaseStatus records one.
 */
package com.app.aiimglarger.data.billing

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.app.aiimglarger.di.BillingModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseManagerTest {
    @Test fun nothingIsPaidUntilAPurchaseIsSet() = runBlocking {
        val context: Context = ApplicationProvider.getApplicationContext()
        val purchases = BillingModule.providePurchaseManager(
            context, BillingModule.provideBillingManager(context), ReviewAccessManager(context)
        )
        assertFalse(purchases.hasPurchase())
        // The product id and plan strings are the same lifetime ones AppJobsTest uses. Only the
        // purchased flag is asserted.
        purchases.setPurchaseStatus(true, "aie.subscription.lifetime", "lifetime")
        assertTrue(purchases.hasPurchase())
    }
}
