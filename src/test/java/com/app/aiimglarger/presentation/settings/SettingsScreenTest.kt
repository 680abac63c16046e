/*
 * Tests the settings screen's hidden review access and its feedback action. The view model wraps a
 * ReviewAccessManager on the application context. It is shared by the direct calls and by the
 * screen that open composes. One test calls the unlock method with a wrong code and then the
 * accepted one. Another taps the version row five times to open the code dialog. A third checks
 * that Feedback with no mail app puts the support address on the clipboard and in a snackbar.
 */
package com.app.aiimglarger.presentation.settings

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import com.app.aiimglarger.data.billing.ReviewAccessManager
import com.app.aiimglarger.testing.ComposeScreen
import com.app.aiimglarger.testing.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @After fun closeScreens() = ComposeScreen.closeAll()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The view model is created per test instance, so its state flows start fresh in each test.
     */
    private val viewModel = SettingsViewModel(ReviewAccessManager(context))

    private fun open(): ComposeScreen {
        return ComposeScreen.open { SettingsScreen(model = viewModel) }
    }

    @Test fun reviewAccessRefusesAWrongCodeAndTakesTheHeldOne() {
        viewModel.unlockBatchReviewAccess("wrong")
        // unlockFailed must become true, and access must stay false, before the accepted code is
        // tried.
        awaitMain(message = "refused") { viewModel.unlockFailed.value }
        assertFalse(viewModel.hasBatchReviewAccess.value)
        // The code is padded with spaces on both sides, so a grant here shows that surrounding
        // whitespace is accepted.
        viewModel.unlockBatchReviewAccess(" IMG-BATCH-REVIEW-2026 ")
        awaitMain(message = "granted") { viewModel.hasBatchReviewAccess.value }
    }

    @Test fun versionTappedFiveTimesOpensTheCodeDialog() {
        val screen = open()
        // The row is found by its prefix, so the test does not depend on the rest of the row's
        // text.
        val version = screen.texts().first { it.startsWith("Version") }
        // All five taps go to the same row; that count is what must open the code dialog.
        repeat(5) { screen.click(version) }
        awaitMain(message = "dialog") { "Enter the review access code." in screen.texts() }
    }

    @Test fun feedbackWithNoMailAppCopiesTheAddress() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device with no mail app. Feedback then has to take its copy path.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).checkActivities(true)
        val screen = open()
        screen.click("Feedback")
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals("support@app.example", clipboard!!.primaryClip!!.getItemAt(0).text)
        awaitMain(message = "snackbar") { "Email address copied: support@app.example" in screen.texts() }
    }
}
