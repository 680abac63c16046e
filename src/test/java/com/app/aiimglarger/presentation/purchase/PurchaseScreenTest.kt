/*
 * Checks the purchase screen when billing is unavailable under Robolectric. The billing, purchase
 * and credits managers come straight from BillingModule rather than from AppGraph. The screen
 * first has to show the service-unavailable text. A Restore Purchases tap must then end in an
 * alert offering Retry, while no purchase is recorded.
 */
package com.app.aiimglarger.presentation.purchase

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import com.app.aiimglarger.R
import com.app.aiimglarger.data.billing.ReviewAccessManager
import com.app.aiimglarger.di.BillingModule
import com.app.aiimglarger.testing.ComposeScreen
import com.app.aiimglarger.testing.awaitMain
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseScreenTest {
    @After fun closeScreens() = ComposeScreen.closeAll()

    @Test fun withBillingUnavailableARestoreEndsInTheUnavailableAlert() = runBlocking {
        val context: Context = ApplicationProvider.getApplicationContext()
        val billing = BillingModule.provideBillingManager(context)
        val purchases = BillingModule.providePurchaseManager(context, billing, ReviewAccessManager(context))
        val viewModel = PurchaseViewModel(context, billing, purchases, BillingModule.provideCreditsManager(context))
        val screen = ComposeScreen.open { PurchaseScreen(onBack = {}, viewModel = viewModel) }
        val unavailable = context.getString(R.string.billing_error_service_unavailable)
        // Reading the expected text from resources ties the check to the same string the screen
        // shows.
        awaitMain(message = "unavailable answer") { unavailable in screen.texts() }

        screen.click("Restore Purchases")
        // The restore gets 120 seconds, twice the default 60, to reach its alert.
        awaitMain(seconds = 120, message = "restore alert") { "Retry" in screen.texts() }
        assertFalse(purchases.hasPurchase())
    }
}
