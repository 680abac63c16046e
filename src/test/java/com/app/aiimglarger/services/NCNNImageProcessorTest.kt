/*
 * Exercises NCNNImageProcessor on a picture whose left half is red and right half blue. The tests
 * check that each side of the enlarged result keeps its colour, that tile progress arrives in
 * order, and that cancelling mid-run yields a failure.
 */
package com.app.aiimglarger.services

import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NCNNImageProcessorTest {
    private val processor = NCNNImageProcessor(ApplicationProvider.getApplicationContext())

    /**
     * x < w / 2 splits at the middle; for width 64, columns 0 to 31 are red and 32 to 63 blue.
     */
    private fun halves(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
        for (y in 0 until h) for (x in 0 until w) setPixel(x, y, if (x < w / 2) Color.RED else Color.BLUE)
    }

    @Test fun enlargesTileByTileFollowingTheInput() = runBlocking {
        assertTrue(processor.initialize(2))
        val progress = mutableListOf<Pair<Int, Int>>()
        // The expected total of 4 matches 64 / 32 = 2 tile columns and 48 / 32 rounded up to 2
        // rows. The result must be 128 x 96.
        val result = processor.enlargeImage(halves(64, 48), scale = 2, tileSize = 32) { done, total ->
            progress += done to total
        }.getOrThrow()
        assertEquals(128, result.width)
        assertEquals(96, result.height)
        // Output pixel (10, 50) scales back to input column 5, which is red. Pixel (118, 50)
        // scales back to column 59, which is blue.
        assertEquals(Color.RED, result.getPixel(10, 50))
        assertEquals(Color.BLUE, result.getPixel(118, 50))
        assertEquals(listOf(1 to 4, 2 to 4, 3 to 4, 4 to 4), progress)
    }

    @Test fun cancelDuringARunEndsInAFailure() = runBlocking {
        // Cancel is called from the progress callback, so it lands while the run is in progress,
        // and the result must be a failure.
        val result = processor.enlargeImage(halves(64, 48), scale = 2, tileSize = 16) { _, _ -> processor.cancel() }
        assertTrue(result.isFailure)
    }
}
