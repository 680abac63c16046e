/*
 * Drives the batch upscale screen under Robolectric, with a view model built from the shared
 * AppGraph, and checks what happens to its image list and item statuses. Each test first calls
 * open. It installs a fresh TestMediaStore, composes the screen with the given URIs and runs the
 * main looper until the view model lists one item per URI. Later steps then call the view model
 * directly or tap the screen. The After hook closes every opened activity, so no Compose frame
 * carries into the next test.
 */
package com.app.aiimglarger.presentation.batch

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.app.aiimglarger.data.model.BatchStatus
import com.app.aiimglarger.services.NCNNImageProcessor
import com.app.aiimglarger.testing.AppGraph
import com.app.aiimglarger.testing.ComposeScreen
import com.app.aiimglarger.testing.TestMediaStore
import com.app.aiimglarger.testing.awaitMain
import com.app.aiimglarger.util.ImageSaveHelper
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BatchJobTest {
    @After fun closeScreens() = ComposeScreen.closeAll()

    /**
     * JUnit 4 creates a new instance for each test, so each test gets its own graph and managers.
     */
    private val graph = AppGraph()

    private fun open(uris: List<Uri>): Pair<BatchUpscaleViewModel, ComposeScreen> {
        TestMediaStore.install()
        val viewModel = BatchUpscaleViewModel(graph.context, ImageSaveHelper(graph.context), graph.purchases)
        val screen = ComposeScreen.open { BatchUpscaleScreen(uris, onBack = {}, onPickImages = {}, onNavigateToPurchase = {}, viewModel = viewModel) }
        // Waiting for the full count means that later addImages and deleteImage calls act on a
        // list already holding the initial items.
        awaitMain(message = "images listed") { viewModel.imageItems.value.size == uris.size }
        return viewModel to screen
    }

    @Test fun anImageOverTheLimitIsSkippedWithItsToast() {
        val (viewModel, _) = open(listOf(graph.pictureUri(20, 20)))
        // A width of 2100 px exceeds the 2048 px limit named in the toast, so the image is not
        // added and the list keeps only the picture from open.
        viewModel.addImages(listOf(graph.pictureUri(2100, 10)))
        awaitMain(message = "toast") { ShadowToast.getTextOfLatestToast() == "1 image(s) skipped: larger than 2048 px" }
        assertEquals(1, viewModel.imageItems.value.size)
    }

    @Test fun anImageDeletedWhileNewOnesAreReadStaysDeleted() {
        val (first, second, added) = listOf(graph.pictureUri(20, 20), graph.pictureUri(10, 10), graph.pictureUri(30, 30))
        val (viewModel, _) = open(listOf(first, second))
        viewModel.addImages(listOf(added))
        // This deletes the first listed item while the added image may still be read. The expected
        // list shows that the read must not bring the deleted item back.
        viewModel.deleteImage(viewModel.imageItems.value[0].id)
        awaitMain(message = "added") { viewModel.imageItems.value.any { it.originalImageUri == added } }
        assertEquals(listOf(second, added), viewModel.imageItems.value.map { it.originalImageUri })
    }

    @Test fun aSecondStartBeforeTheFirstRunsIsIgnoredSoStopStopsTheBatch() {
        val (viewModel, _) = open(listOf(graph.pictureUri(20, 20)))
        // The processing thread is held, so neither start has begun when Stop is tapped.
        val hold = CountDownLatch(1)
        // The blocking task occupies the executor behind the processing dispatcher, so any work
        // posted by the two start calls waits behind it.
        NCNNImageProcessor.processingDispatcher.executor.execute { hold.await() }
        viewModel.startBatchProcessing()
        viewModel.startBatchProcessing()
        viewModel.cancelProcessing()
        // The latch is released only after cancel. The single item must stay PENDING, which shows
        // that the second start left no run going.
        hold.countDown()
        awaitMain(message = "stopped") { !viewModel.isStopping.value }
        assertEquals(BatchStatus.PENDING, viewModel.imageItems.value.single().status)
    }

    @Test fun unpaidStartShowsTheProDialogAndProcessesNothing() {
        val (viewModel, screen) = open(listOf(graph.pictureUri(20, 20)))
        // The graph's purchase manager has no purchase recorded, so tapping Start must show the
        // Pro Required dialog while the item remains PENDING.
        screen.click("Start")
        assertTrue("Pro Required" in screen.texts())
        assertEquals(BatchStatus.PENDING, viewModel.imageItems.value.single().status)
    }
}
