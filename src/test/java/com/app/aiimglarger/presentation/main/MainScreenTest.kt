package com.app.aiimglarger.presentation.main

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import com.app.aiimglarger.R
import com.app.aiimglarger.data.billing.ReviewAccessManager
import com.app.aiimglarger.data.local.PreferencesManager
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.di.BillingModule
import com.app.aiimglarger.domain.service.SingleImageEntryPolicyResolver
import com.app.aiimglarger.presentation.MainViewModel
import com.app.aiimglarger.testing.ComposeScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @After fun closeScreens() = ComposeScreen.closeAll()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val routes = mutableListOf<String>()
    private val enlarge = mutableListOf<ModelType>()

    private fun open(): ComposeScreen {
        val credits = BillingModule.provideCreditsManager(context)
        val viewModel = MainViewModel(
            PreferencesManager(context),
            BillingModule.providePurchaseManager(context, BillingModule.provideBillingManager(context), ReviewAccessManager(context)),
            credits,
            BillingModule.provideAdManager(context, credits),
            SingleImageEntryPolicyResolver(context)
        )
        return ComposeScreen.open { MainScreen(onNavigate = { routes += it }, onNavigateToEnlarge = { enlarge += it }, viewModel = viewModel) }
    }

    @Test fun homeShowsACardPerFeatureAndATapOpensItsRoute() {
        val screen = open()
        val texts = screen.texts()
        listOf("Enlarger", "Batch Upscale", "Retouch", "Enhance", "Filter").forEach { assertTrue(it, it in texts) }
        screen.click("Batch Upscale")
        screen.click("Filter")
        assertEquals(listOf("batch_upscale", "filter"), routes)
    }

    @Test fun offlineEnlargeOnADeviceSentOnlineShowsThePrompt() {
        val screen = open()
        screen.click("Enlarger")
        assertTrue(context.getString(R.string.snack_single_offline_gpu_incompatible) in screen.texts())
        assertTrue(enlarge.isEmpty())
        screen.click("Switch to Online")
        assertEquals(listOf(ModelType.ONLINE), enlarge)
    }
}
