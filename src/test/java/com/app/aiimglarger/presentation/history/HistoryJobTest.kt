/*
 * Follows one online retouch record through the history list and detail screens in a single test.
 * The image is uploaded to the stub server through the graph's PhotoAI client, and the returned
 * code is stored as a RETOUCH record. The list view model must show the record under ALL and
 * Retouch but not under Enlarger, and tapping it must report the detail route. A detail view
 * model, built from a SavedStateHandle holding the record id, polls until SUCCESS. Saving then
 * costs one credit, a zero balance brings up the No Credits dialog, and the record is finally
 * deleted from the list.
 */
package com.app.aiimglarger.presentation.history

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.data.network.AppProductConfig
import com.app.aiimglarger.data.network.PhotoAIService
import com.app.aiimglarger.stubs.PhotoAIStubServer
import com.app.aiimglarger.testing.TestMediaStore
import com.app.aiimglarger.testing.awaitMain
import kotlinx.coroutines.runBlocking
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.app.aiimglarger.testing.AppGraph
import com.app.aiimglarger.testing.ComposeScreen
import org.junit.After
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryJobTest {
    /**
     * The URL property is set when the instance is created. The AppGraph is only built inside the
     * test, after that.
     */
    private val server = PhotoAIStubServer.start(0, AppProductConfig.DEFAULT_KEY)
        .also { System.setProperty("aiimglarger.server.url", it.baseUrl()) }
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After fun stop() { server.close(); ComposeScreen.closeAll() }

    @Test fun anOnlineRecordIsListedPolledSavedAndDeleted() = runBlocking {
        TestMediaStore.install()
        val graph = AppGraph()
        val photoAIClient = graph.photoAIClient
        val photoAI = graph.photoAI
        val upscale = graph.upscale
        val repository = graph.history
        val credits = graph.credits
        val purchases = graph.purchases

        val image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 90)) }
        // The trailing lambda is an empty callback. The returned code is what the list rows end
        // with, so the later lookups search for it.
        val code = photoAIClient.uploadImage(image, PhotoAIService.TYPE_RETOUCH, "tester", null) {}
        // The record id is what the detail route and the SavedStateHandle carry later in the test.
        val id = repository.createRecord(image, code, PhotoAIType.RETOUCH)

        val list = HistoryViewModel(repository)
        val opened = mutableListOf<String>()
        val listScreen = ComposeScreen.open { HistoryScreen(historyViewModel = list, onOpen = { opened += it }) }
        awaitMain(message = "record under ALL") { listScreen.texts().any { it.endsWith(code) } }
        // Tapping the row reports its route through onOpen; the route is checked later as
        // history_detail/<id>.
        listScreen.click(listScreen.texts().first { it.endsWith(code) })
        listScreen.click("Retouch")
        // The wait requires both the filtered count in the view model and the drawn row, so the
        // check covers state and screen together.
        awaitMain(message = "record under its type") { list.filteredRecords.value.size == 1 && listScreen.texts().any { it.endsWith(code) } }
        listScreen.click("Enlarger")
        awaitMain(message = "nothing under another type") { "No History" in listScreen.texts() }
        // opened holds exactly one entry, which shows that the Retouch and Enlarger filter taps
        // did not open the detail screen.
        assertEquals(listOf("history_detail/$id"), opened)

        val detail = HistoryDetailViewModel(
            SavedStateHandle(mapOf("recordId" to id)), repository, upscale, photoAI, credits, purchases, context
        )
        // Polling is awaited before the screen is composed, so the detail screen opens already in
        // the succeeded state.
        awaitMain(message = "polled to success") { detail.currentStatus.value == ProcessingStatus.SUCCESS }
        val screen = ComposeScreen.open { HistoryDetailScreen(onBack = {}, viewModel = detail) }
        awaitMain(message = "detail shown") { "Succeeded" in screen.texts() }
        // The balance is read just before Save, so the one-credit charge can be checked as before
        // - 1.
        val before = credits.getCredits()
        screen.click("Save")
        awaitMain(message = "saved") { detail.saveState.value == HistoryDetailViewModel.SaveState.Success }
        assertEquals(1, TestMediaStore.savedImages().size)
        assertEquals(before - 1, credits.getCredits())

        credits.setCredits(0)
        // Setting credits to zero must by itself return saveState to Idle; the test waits for that
        // before tapping Save again.
        awaitMain(message = "saved state cleared") { detail.saveState.value == HistoryDetailViewModel.SaveState.Idle }
        screen.click("Save")
        awaitMain(message = "no credits dialog") { "No Credits" in screen.texts() }

        list.setFilter(PhotoAIType.ALL)
        awaitMain(message = "listed again") { list.filteredRecords.value.size == 1 }
        list.deleteRecord(list.filteredRecords.value.single())
        awaitMain(message = "deleted") { list.filteredRecords.value.isEmpty() }
    }
}
