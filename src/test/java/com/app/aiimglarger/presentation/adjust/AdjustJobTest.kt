/*
 * Runs ImageAdjustScreen with an ImageAdjustViewModel wired by hand from real processors and
 * AppGraph's stores, against a local stub server. open installs TestMediaStore, builds the view
 * model, shows the screen for a 40x30 picture with the given feature, and waits for a preview. The
 * tests then act through the view model or by clicks. They wait for previewImage or originalImage
 * to become a different object, then check pixels, history records, saved files and credits.
 */
package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.app.aiimglarger.data.model.AdjustFeature
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.data.network.AppProductConfig
import com.app.aiimglarger.domain.processor.ImageAdjustProcessor
import com.app.aiimglarger.domain.service.FilterPresetManager
import com.app.aiimglarger.domain.service.LUTManager
import com.app.aiimglarger.domain.service.MemoryMonitor
import com.app.aiimglarger.stubs.PhotoAIStubServer
import com.app.aiimglarger.testing.AppGraph
import com.app.aiimglarger.testing.ComposeScreen
import com.app.aiimglarger.testing.TestMediaStore
import com.app.aiimglarger.testing.awaitMain
import com.app.aiimglarger.util.ImageUtilsHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdjustJobTest {
    /**
     * The server starts and the URL property is set during construction, before open builds any
     * client.
     */
    private val server = PhotoAIStubServer.start(0, AppProductConfig.DEFAULT_KEY)
        .also { System.setProperty("aiimglarger.server.url", it.baseUrl()) }
    private val graph = AppGraph()

    @After fun stop() { server.close(); ComposeScreen.closeAll() }

    private fun open(feature: AdjustFeature?): Pair<ImageAdjustViewModel, ComposeScreen> {
        TestMediaStore.install()
        val c = graph.context
        // Wired by hand, so the test holds the same history, credit and purchase stores it later
        // reads.
        val viewModel = ImageAdjustViewModel(
            c, ImageAdjustProcessor(c), ImageUtilsHelper(c), graph.photoAI, graph.history, MemoryMonitor(c),
            FilterPresetManager(c), LUTManager(c), graph.credits, graph.purchases, graph.ads
        )
        val uri = graph.pictureUri(40, 30)
        val screen = ComposeScreen.open { ImageAdjustScreen(uri, feature, onBack = {}, onNavigateToPurchase = {}, viewModel = viewModel) }
        // open returns only once the picture has decoded into a preview.
        awaitMain(message = "image loaded") { viewModel.previewImage.value != null }
        return viewModel to screen
    }

    private fun Bitmap.brightness(): Double {
        val px = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
        // The mean of R+G+B per pixel, ranging from 0 to 765.
        return px.sumOf { ((it shr 16) and 0xFF) + ((it shr 8) and 0xFF) + (it and 0xFF) }.toDouble() / px.size
    }

    /**
     * The full pixel list, so two bitmaps compare by content through list equality.
     */
    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }.toList()

    @Test fun exposureBrightensThePreviewAndLeavesTheOriginal() {
        val (viewModel, _) = open(null)
        val original = viewModel.originalImage.value!!
        val before = pixels(original)
        viewModel.updateParameter { it.copy(exposure = 0.6f) }
        // An identity check: the preview is replaced by a new bitmap object.
        awaitMain(message = "adjusted") { viewModel.previewImage.value !== original }
        assertTrue(viewModel.previewImage.value!!.brightness() > original.brightness() + 10)
        // The original's pixels are unchanged, so the exposure was applied to a separate bitmap.
        assertEquals(before, pixels(original))
    }

    @Test fun aLutAndAPresetEachChangeThePreview() {
        val (viewModel, screen) = open(AdjustFeature.PRESET)
        // Opening with PRESET shows the preset tiles at once.
        assertTrue("Vivid" in screen.texts())
        val original = viewModel.previewImage.value!!
        screen.click("Vivid")
        awaitMain(message = "preset applied") { viewModel.previewImage.value !== original }
        val afterPreset = viewModel.previewImage.value!!
        assertTrue(pixels(afterPreset) != pixels(original))
        screen.click("LUT")
        awaitMain(message = "LUT tiles") { "Mono" in screen.texts() }
        screen.click("Mono")
        awaitMain(message = "LUT applied") { viewModel.previewImage.value !== afterPreset }
        val mono = viewModel.previewImage.value!!
        val p = mono.getPixel(20, 15)
        // After the Mono LUT, the red and blue channels are equal at pixel (20, 15) of the 40x30
        // picture.
        assertEquals((p shr 16) and 0xFF, p and 0xFF)
    }

    @Test fun magicEnhancesOnlineAndSaveTakesACredit() = runBlocking {
        val (viewModel, screen) = open(AdjustFeature.MAGIC_SHARP)
        val base = viewModel.originalImage.value
        // Index 1 clicks the second text that reads "Magic" on the screen.
        screen.click("Magic", index = 1)
        // Magic replaces originalImage itself, not only the preview.
        awaitMain(message = "enhanced base") { viewModel.originalImage.value !== base }
        // The online call leaves exactly one ENHANCE record, and it is already SUCCESS.
        val record = graph.history.getRecordsByType(PhotoAIType.ENHANCE).first().single()
        assertEquals(ProcessingStatus.SUCCESS, record.status)
        val credits = graph.credits.getCredits()
        screen.click("Save")
        awaitMain(message = "saved") { TestMediaStore.savedImages().size == 1 }
        // The count is read after the enhance, so the drop by one is attributed to the save.
        awaitMain(message = "credit taken") { runBlocking { graph.credits.getCredits() } == credits - 1 }
    }
}
