/*
 * Runs the two online clients, upscale and PhotoAI, against a local PhotoAIStubServer through
 * NetworkModule's real providers and ciphers. Each test starts a fresh server on a free port and
 * sets the URL property before any client is built. The tests collect the processing flow and
 * check its last phase: a doubled size, a changed image, or the localized failure.
 */
package com.app.aiimglarger.data.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.app.aiimglarger.R
import com.app.aiimglarger.di.NetworkModule
import com.app.aiimglarger.stubs.PhotoAIStubServer
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnlineServicesTest {
    private lateinit var server: PhotoAIStubServer
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before fun startServer() {
        server = PhotoAIStubServer.start(0, AppProductConfig.DEFAULT_KEY)
        System.setProperty("aiimglarger.server.url", server.baseUrl())
    }

    @After fun stopServer() = server.close()

    /**
     * Red rises with x and green with y while blue stays at 90, so pixels differ across the image
     * and a change is detectable. At width 40, red runs from 0 at x=0 to 248 at x=39.
     */
    private fun gradient(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
        for (y in 0 until h) for (x in 0 until w) setPixel(x, y, Color.rgb(x * 255 / w, y * 255 / h, 90))
    }

    private fun photoAIService(): PhotoAIService {
        // The PhotoAI client takes only its request cipher, while the upscale client below is
        // built from the product config and that config's cipher.
        val client = NetworkModule.providePhotoAIRemoteClient(NetworkModule.providePhotoAIRequestCipher())
        return NetworkModule.providePhotoAIService(context, client)
    }

    @Test fun onlineEnlargeDoublesTheImage() = runBlocking {
        val config = NetworkModule.provideAppProductConfig()
        val client = NetworkModule.provideOnlineUpscaleRemoteClient(config, NetworkModule.provideAppProductCipher(config))
        val phases = NetworkModule.provideOnlineUpscaleService(context, client)
            .processImage(gradient(40, 30), "tester", 2).toList()
        val done = phases.last() as PhotoAIService.ProcessingPhase.Completed
        assertEquals(80, done.actualWidth)
        assertEquals(60, done.actualHeight)
        assertEquals(80, done.bitmap.width)
        // At least one Processing phase must appear in the collected flow.
        assertTrue(phases.any { it is PhotoAIService.ProcessingPhase.Processing })
    }

    @Test fun enhanceReturnsAChangedImage() = runBlocking {
        val input = gradient(32, 24)
        // Sharpening keeps the size, so the test checks the width and that pixel (2, 2) changed.
        val done = photoAIService().processImage(input, PhotoAIService.TYPE_SHARPEN, "tester").last()
            as PhotoAIService.ProcessingPhase.Completed
        assertEquals(32, done.bitmap.width)
        assertNotEquals(input.getPixel(2, 2), done.bitmap.getPixel(2, 2))
    }

    @Test fun aFailedTaskEndsInTheLocalizedFailure() = runBlocking {
        // Task type 99 must end in Failed carrying the app's own localized string.
        val phase = photoAIService().processImage(gradient(8, 8), 99, "tester").last()
        assertEquals(
            PhotoAIService.ProcessingPhase.Failed(context.getString(R.string.error_online_processing_failed)),
            phase
        )
    }
}
