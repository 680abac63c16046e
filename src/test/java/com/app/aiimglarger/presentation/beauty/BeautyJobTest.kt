/*
 * Checks the beauty screen's local and online retouch paths end to end. Each test instance starts
 * a stub PhotoAI server and puts its base URL in a system property before the AppGraph field is
 * built. open installs the test media store, builds the view model from the graph plus fresh
 * processors, shows a seeded grainy picture and waits for the preview. roughness measures how much
 * neighbouring pixels differ, so smoothing can be asserted as a drop in that number.
 */
package com.app.aiimglarger.presentation.beauty

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.data.network.AppProductConfig
import com.app.aiimglarger.domain.processor.BeautyProcessorNew
import com.app.aiimglarger.domain.service.FaceDetectionService
import com.app.aiimglarger.domain.service.MemoryMonitor
import com.app.aiimglarger.stubs.PhotoAIStubServer
import com.app.aiimglarger.testing.AppGraph
import com.app.aiimglarger.testing.ComposeScreen
import com.app.aiimglarger.testing.TestMediaStore
import com.app.aiimglarger.testing.awaitMain
import com.app.aiimglarger.util.ImageUtilsHelper
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BeautyJobTest {
    /**
     * Port 0 lets the stub take a free port. Kotlin runs property initialisers in declaration
     * order, so this also block runs before graph is created.
     */
    private val server = PhotoAIStubServer.start(0, AppProductConfig.DEFAULT_KEY)
        .also { System.setProperty("aiimglarger.server.url", it.baseUrl()) }
    private val graph = AppGraph()

    @After fun stop() { server.close(); ComposeScreen.closeAll() }

    /** A skin-toned picture with grain, as a picked image. */
    private fun grainyPicture(): Uri {
        // The fixed seed 7 makes the grain, and so the starting roughness, the same on every run.
        val random = Random(7)
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        for (y in 0 until 40) for (x in 0 until 40) {
            // n lies in -20..19 because the upper bound is exclusive. Red varies by half of n, and
            // green and blue by all of it. For example, n = -20 gives rgb(190, 130, 110).
            val n = random.nextInt(-20, 20)
            bitmap.setPixel(x, y, Color.rgb(200 + n / 2, 150 + n, 130 + n))
        }
        val file = File(graph.context.cacheDir, "face.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun open(): Pair<BeautyViewModel, ComposeScreen> {
        TestMediaStore.install()
        val c = graph.context
        val viewModel = BeautyViewModel(
            c, BeautyProcessorNew(c), FaceDetectionService(c), ImageUtilsHelper(c), graph.photoAI, graph.history,
            MemoryMonitor(c), graph.credits, graph.purchases, graph.ads
        )
        val uri = grainyPicture()
        val screen = ComposeScreen.open { BeautyScreen(uri, onBack = {}, onNavigate = {}, onNavigateToPurchase = {}, viewModel = viewModel) }
        awaitMain(message = "image loaded") { viewModel.previewImage.value != null }
        return viewModel to screen
    }

    private fun Bitmap.roughness(): Double {
        var sum = 0.0
        // Only the green channel is compared, each pixel against its left neighbour, so a row of
        // width w contributes w - 1 differences.
        for (y in 0 until height) for (x in 1 until width) sum += kotlin.math.abs(Color.green(getPixel(x, y)) - Color.green(getPixel(x - 1, y)))
        // The sum is averaged over height * (width - 1) pairs. For the 40 x 40 picture that is 40
        // * 39 = 1560 differences.
        return sum / (height * (width - 1))
    }

    @Test fun magicRetouchSmoothsThePreviewAndSaveStoresIt() = runBlocking {
        val (viewModel, screen) = open()
        val original = viewModel.originalImage.value!!
        val before = original.roughness()
        // Strength 80 on MAGIC_RETOUCH, followed by performAction, must bring the preview's
        // roughness below 70% of the original's.
        viewModel.updateStrength(BeautyFeature.MAGIC_RETOUCH, 80f)
        viewModel.performAction()
        val smoothed = viewModel.previewImage.value!!
        assertTrue(smoothed.roughness() < before * 0.7)
        // A delta of 0.0 requires the original bitmap to come out of the retouch unchanged; only
        // the preview may differ.
        assertEquals(before, viewModel.originalImage.value!!.roughness(), 0.0)
        screen.click("Save")
        // savedImages skips rows still flagged as pending, so this wait ends only when exactly one
        // stored image is no longer marked pending.
        awaitMain(message = "saved") { TestMediaStore.savedImages().size == 1 }
    }

    @Test fun onlineRetouchWritesARetouchRecordAndGivesItsResult() = runBlocking {
        val (viewModel, screen) = open()
        val base = viewModel.originalImage.value
        screen.click("Online")
        // The comparison is by identity: the wait ends when originalImage is replaced by a
        // different bitmap object after the online call.
        awaitMain(message = "retouched") { viewModel.originalImage.value !== base }
        // first() takes the current emission of the RETOUCH records flow, and single() requires
        // exactly one record in it.
        val record = graph.history.getRecordsByType(PhotoAIType.RETOUCH).first().single()
        assertEquals(ProcessingStatus.SUCCESS, record.status)
        assertTrue(viewModel.previewImage.value!!.roughness() < base!!.roughness())
    }
}
