/*
 * Runs the enlarge screen against a stub PhotoAI server. One test covers the online path, which
 * ends in a history record. The other covers the offline path, where Save is blocked by missing
 * credits. The server URL property is set before the AppGraph field is built, as in the other job
 * tests. open composes the screen with a generated gradient picture and an optional preselected
 * model. It then waits until the size label shows the doubled size.
 */
package com.app.aiimglarger.presentation.enlarge

import android.graphics.BitmapFactory
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.data.network.AppProductConfig
import com.app.aiimglarger.domain.service.SingleImageEntryPolicyResolver
import com.app.aiimglarger.stubs.PhotoAIStubServer
import com.app.aiimglarger.testing.AppGraph
import com.app.aiimglarger.testing.ComposeScreen
import com.app.aiimglarger.testing.TestMediaStore
import com.app.aiimglarger.testing.awaitMain
import com.app.aiimglarger.util.ImageSaveHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class EnlargeJobTest {
    private val server = PhotoAIStubServer.start(0, AppProductConfig.DEFAULT_KEY)
        .also { System.setProperty("aiimglarger.server.url", it.baseUrl()) }
    private val graph = AppGraph()

    @After fun stop() { server.close(); ComposeScreen.closeAll() }

    private fun open(width: Int, height: Int, modelType: ModelType?): Pair<EnlargeViewModel, ComposeScreen> {
        TestMediaStore.install()
        val viewModel = EnlargeViewModel(
            graph.context, ImageSaveHelper(graph.context), graph.history, SingleImageEntryPolicyResolver(graph.context),
            graph.upscale, graph.photoAI, graph.credits, graph.purchases, graph.ads
        )
        val uri = graph.pictureUri(width, height)
        val screen = ComposeScreen.open {
            EnlargeScreen(onBack = {}, onNavigate = {}, onNavigateToPurchase = {}, selectedUri = uri,
                preSelectedModelType = modelType, viewModel = viewModel)
        }
        // The label reads width x height, an arrow, then both sides doubled; a 30 x 20 picture
        // waits for "30x20 → 60x40". The wait is met only while the screen shows the 2x size.
        awaitMain(message = "image shown") { "${width}x$height → ${width * 2}x${height * 2}" in screen.texts() }
        return viewModel to screen
    }

    @Test fun onlineFourTimesEndsInASuccessfulHistoryRecord() = runBlocking {
        val (viewModel, screen) = open(30, 20, ModelType.ONLINE)
        // Choosing 4x before Enlarge makes the expected real size 30 * 4 by 20 * 4, which is 120
        // to 80.
        screen.click("4x")
        screen.click("Enlarge")
        awaitMain(message = "online result") { "Save" in screen.texts() }
        val record = graph.history.getRecordsByType(PhotoAIType.ENLARGER).first().single()
        // The status is reread by id until it becomes SUCCESS, rather than taken from the record
        // returned by the first list read.
        awaitMain(message = "record success") { runBlocking { graph.history.getRecordById(record.id)!!.status } == ProcessingStatus.SUCCESS }
        assertEquals(120 to 80, viewModel.processedRealSize.value)
        screen.click("Share")
        awaitMain(message = "shared") { viewModel.uiState.value is EnlargeUiState.ReadyToShare }
    }

    @Test fun saveWithNoPurchaseAndNoCreditsOpensTheNoCreditsDialog() = runBlocking {
        // This is set before open, so anything that reads the hardware name while the view model
        // or screen is built sees qcom.
        ShadowBuild.setHardware("qcom")
        val (_, screen) = open(20, 10, ModelType.OFFLINE)
        screen.click("Enlarge")
        awaitMain(message = "offline result") { "Save" in screen.texts() }
        // Credits are zeroed only after the offline result is shown, so the Save step, not
        // Enlarge, meets the empty balance.
        graph.credits.setCredits(0)
        screen.click("Save")
        awaitMain(message = "no credits") { "No Credits" in screen.texts() }
        // The dialog must come instead of a save, so the test media store must hold no finished
        // image.
        assertTrue(TestMediaStore.savedImages().isEmpty())
    }
}
