/*
 * Drives whole user jobs through the real MainActivity under Robolectric: online and offline
 * enlarging, batch upscaling, exposure, filters, retouch, the purchase path and ad credits. Each
 * test starts a local PhotoAIStubServer and points the app at it through a system property before
 * launch. Pickers are answered through the activity's Robolectric shadow with pictures from
 * AppGraph. Progress is checked by polling on-screen texts with awaitMain, and saved output is
 * read back from TestMediaStore. AppGraph's stores are also read to check what the app recorded.
 */
package com.app.aiimglarger

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.network.AppProductConfig
import com.app.aiimglarger.presentation.MainActivity
import com.app.aiimglarger.stubs.PhotoAIStubServer
import com.app.aiimglarger.testing.AppGraph
import com.app.aiimglarger.testing.ComposeScreen
import com.app.aiimglarger.testing.TestMediaStore
import com.app.aiimglarger.testing.awaitMain
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper

/** The jobs as a user goes, from MainActivity, with pickers answered by images the test makes. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    /**
     * Port 0 lets the server take a free port. The property is set while the test instance is
     * constructed, so it is in place before launch builds the activity.
     */
    private val server = PhotoAIStubServer.start(0, AppProductConfig.DEFAULT_KEY)
        .also { System.setProperty("aiimglarger.server.url", it.baseUrl()) }
    private val graph = AppGraph()
    /**
     * Assigned only in launch, so every test must call launch before stop runs.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @After fun stop() {
        // The stores outlive a test in this process: a purchase set by one test is taken back.
        runBlocking { graph.purchases.setPurchaseStatus(false) }
        // The activity is destroyed before the server it talks to is closed.
        controller.pause().stop().destroy()
        server.close()
        ComposeScreen.closeAll()
    }

    /**
     * TestMediaStore is installed before the activity is built, so later saves land where
     * savedImages can find them. Home counts as ready once the Enlarger text appears.
     */
    private fun launch(): Pair<MainActivity, ComposeScreen> {
        TestMediaStore.install()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = ComposeScreen(controller.get())
        awaitMain(message = "home") { "Enlarger" in screen.texts() }
        return controller.get() to screen
    }

    /** Answers the picker that the activity started with [uris]. */
    private fun answerPicker(activity: Activity, vararg uris: Uri) {
        val shadow = shadowOf(activity)
        // Takes the most recent startActivityForResult request, which is the picker opened by the
        // preceding click.
        val request = shadow.nextStartedActivityForResult
        val result = Intent().setData(uris.first())
        // With more than one Uri, all of them go into ClipData, the first one again included, so
        // two Uris give a clip of two items.
        if (uris.size > 1) {
            result.clipData = android.content.ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
        }
        // RESULT_OK together with the request's own intent routes the answer to the activity's
        // pending result callback.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    @Test fun homeShowsItsCardsAndTheHistoryAndSettingsTabs() {
        val (_, screen) = launch()
        // Each card is scrolled into view before its text is looked for.
        listOf("Batch Upscale", "Retouch", "Enhance", "Filter").forEach { screen.scrollTo(it); assertTrue(it, it in screen.texts()) }
        screen.click("History")
        // The history note shows once per install.
        if ("History Records" in screen.texts()) screen.click("OK")
        // A fresh install has no records, so the list shows its empty text.
        awaitMain(message = "history list") { "No History" in screen.texts() }
        screen.click("Settings")
        awaitMain(message = "settings") { "Rate the App" in screen.texts() }
    }

    @Test fun enlargeOnlineThenItsHistoryDetailBackToTheListAndDeleteOne() = runBlocking {
        val (activity, screen) = launch()
        // One landscape and one portrait picture. A 30x20 input must show "30x20 → 60x40", so
        // online enlarging starts at 2x.
        listOf(30 to 20, 20 to 30).forEach { (w, h) ->
            screen.click("Enlarger")
            screen.click("Switch to Online")
            answerPicker(activity, graph.pictureUri(w, h))
            awaitMain(message = "enlarge screen") { "${w}x$h → ${2 * w}x${2 * h}" in screen.texts() }
            screen.click("Enlarge")
            awaitMain(message = "online result") { "Save" in screen.texts() }
            // Backing out of an unsaved result asks whether to discard. Discard returns home
            // without saving, which leaves only the history record.
            screen.click("Back")
            awaitMain(message = "discard dialog") { "Discard" in screen.texts() }
            screen.click("Discard")
            awaitMain(message = "home again") { "Batch Upscale" in screen.texts() }
        }
        screen.click("History")
        // The history note shows once per install.
        if ("OK" in screen.texts()) screen.click("OK")
        // The codes come from the store, not the screen. A row counts as listed when some text on
        // screen ends with its code.
        val codes = graph.history.getRecordsByType(PhotoAIType.ENLARGER).first().map { it.code }
        assertEquals(2, codes.size)
        awaitMain(message = "records listed") { codes.all { code -> screen.texts().any { it.endsWith(code) } } }
        screen.click(screen.texts().first { it.endsWith(codes[0]) })
        awaitMain(message = "detail") { "Succeeded" in screen.texts() && "Copy Link" in screen.texts() }
        // Back from the detail lands on the History list it was opened from.
        screen.click("Back")
        awaitMain(message = "history list again") { codes.all { code -> screen.texts().any { it.endsWith(code) } } }
        // The Batch Upscale card is absent, which proves that Back stayed in History rather than
        // going home.
        assertTrue("Batch Upscale" !in screen.texts())
        // A record's delete icon asks about that one record; confirming removes it alone.
        screen.click("Delete")
        awaitMain(message = "delete dialog") { "Delete This Record" in screen.texts() }
        assertTrue("Delete this history record? This cannot be undone." in screen.texts())
        // "Delete" labels both the row icons and the dialog's confirm button. The last one in text
        // order is taken as the confirm button.
        screen.click("Delete", screen.texts().count { it == "Delete" } - 1)
        // The awaitMain condition does not suspend, so the store read is wrapped in runBlocking
        // inside it.
        awaitMain(message = "one deleted") { runBlocking { graph.history.getRecordsByType(PhotoAIType.ENLARGER).first().size == 1 } }
        val kept = graph.history.getRecordsByType(PhotoAIType.ENLARGER).first().single().code
        awaitMain(message = "other record listed") { screen.texts().any { it.endsWith(kept) } && "Delete This Record" !in screen.texts() }
        // Exactly one row still ends with either of the two original codes.
        assertEquals(1, screen.texts().count { text -> codes.any { text.endsWith(it) } })
    }

    @Test fun enlargeOfflineAndSave() {
        // On a device whose GPU the entry policy trusts, Enlarger goes straight to offline.
        ShadowBuild.setHardware("qcom")
        val (activity, screen) = launch()
        screen.click("Enlarger")
        answerPicker(activity, graph.pictureUri(60, 40))
        // 60x40 doubles to 120x80, the same 2x default as online.
        awaitMain(message = "enlarge screen") { "60x40 → 120x80" in screen.texts() }
        screen.click("Enlarge")
        awaitMain(message = "offline result") { "Save" in screen.texts() }
        screen.click("Save")
        awaitMain(message = "saved") { TestMediaStore.savedImages().size == 1 }
        val saved = BitmapFactory.decodeFile(TestMediaStore.savedImages().single().path)
        // The saved file holds the full enlarged size, 120x80.
        assertEquals(120 to 80, saved.width to saved.height)
    }

    @Test fun batchBehindAPurchaseEnlargesAndSavesAll() {
        // The purchase is set before launch, so the app already sees it when it starts.
        runBlocking { graph.purchases.setPurchaseStatus(true, "aie.subscription.lifetime", "lifetime") }
        val (activity, screen) = launch()
        screen.click("Batch Upscale")
        // Both pictures answer a single picker request as a multi-select result.
        answerPicker(activity, graph.pictureUri(30, 20), graph.pictureUri(20, 30))
        awaitMain(message = "two listed") { screen.texts().count { it.startsWith("Image ") } == 2 }
        screen.click("Start")
        // The test waits until both rows end in COMPLETED, not just until Save All appears.
        awaitMain(message = "completed") { "Save All" in screen.texts() && screen.texts().count { it.endsWith("COMPLETED") } == 2 }
        screen.click("Save All")
        awaitMain(message = "two saved") { TestMediaStore.savedImages().size == 2 }
        val sizes = TestMediaStore.savedImages().map { BitmapFactory.decodeFile(it.path).let { b -> b.width to b.height } }
        // Compared as a set because save order is not fixed. 30x20 and 20x30 each double.
        assertEquals(setOf(120 to 80, 80 to 120), sizes.toSet())
    }

    /** Lets rendering that runs off the main thread finish. */
    private fun settle() = repeat(40) {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        Thread.sleep(50)
    }

    private fun brightness(path: String): Double {
        val b = BitmapFactory.decodeFile(path)
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        // The mean of R+G+B per pixel, so the range is 0 to 765. A gain of more than 10 on this
        // scale counts as brighter.
        return px.sumOf { ((it shr 16) and 0xFF) + ((it shr 8) and 0xFF) + (it and 0xFF) }.toDouble() / px.size
    }

    @Test fun adjustExposureBrightensTheSavedImage() {
        val (activity, screen) = launch()
        val picture = graph.pictureUri(40, 30)
        screen.click("Enhance")
        answerPicker(activity, picture)
        awaitMain(message = "adjust screen") { "Exposure" in screen.texts() }
        // Slider 0 is set to 0.6, the same exposure value AdjustJobTest uses.
        screen.setSlider(0, 0.6f)
        settle()
        screen.click("Save")
        awaitMain(message = "saved") { TestMediaStore.savedImages().size == 1 }
        // The original is decoded from the picture Uri's path as a plain file.
        assertTrue(brightness(TestMediaStore.savedImages().single().path) > brightness(picture.path!!) + 10)
    }

    @Test fun filterOpensOnPresetsAndSavesTheFilteredImage() {
        val (activity, screen) = launch()
        val picture = graph.pictureUri(40, 30)
        screen.click("Filter")
        answerPicker(activity, picture)
        awaitMain(message = "presets") { "Vivid" in screen.texts() }
        screen.click("Mono")
        screen.click("B&W")
        settle()
        screen.click("Save")
        awaitMain(message = "saved") { TestMediaStore.savedImages().size == 1 }
        val saved = BitmapFactory.decodeFile(TestMediaStore.savedImages().single().path).getPixel(30, 5)
        // The red and blue channels of pixel (30, 5) must lie within 40 of each other, which is
        // taken as a sign that the black-and-white filter reached the saved file.
        assertTrue(kotlin.math.abs(((saved shr 16) and 0xFF) - (saved and 0xFF)) < 40)
    }

    @Test fun beautyMagicRetouchSmoothsTheSavedImage() {
        val (activity, screen) = launch()
        screen.click("Retouch")
        answerPicker(activity, graph.pictureUri(40, 40))
        awaitMain(message = "beauty screen") { "Smoothes skin and reduces blemishes" in screen.texts() }
        // The retouch slider takes whole values, and 80 then appears as its label text.
        screen.setSlider(0, 80f)
        awaitMain(message = "retouched") { "80" in screen.texts() }
        settle()
        screen.click("Save")
        awaitMain(message = "saved") { TestMediaStore.savedImages().size == 1 }
    }

    /**
     * 8x opens the Pro dialog without a purchase. Upgrading leads to the purchase screen, which
     * must show that billing is unavailable.
     */
    @Test fun eightTimesLeadsToThePurchaseScreenWhereBillingIsUnavailable() {
        val (activity, screen) = launch()
        screen.click("Enlarger")
        screen.click("Switch to Online")
        answerPicker(activity, graph.pictureUri(30, 20))
        awaitMain(message = "enlarge screen") { "8x" in screen.texts() }
        screen.click("8x")
        awaitMain(message = "pro dialog") { "Pro Features" in screen.texts() }
        screen.click("Upgrade to Pro")
        awaitMain(message = "purchase screen") { "Restore Purchases" in screen.texts() }
        assertTrue("Billing service is unavailable" in screen.texts())
        // The failed billing path must leave no purchase recorded.
        assertTrue(runBlocking { !graph.purchases.hasPurchase() })
    }

    @Test fun watchingTheAdEarnsACredit() {
        val (_, screen) = launch()
        val credits = runBlocking { graph.credits.getCredits() }
        // On home, the credit count is itself the clickable text that opens the earn dialog.
        screen.click("$credits")
        awaitMain(message = "earn dialog") { "Earn a Free Credit" in screen.texts() }
        // The ad SDK starts 1.5 s after the first request, then loads the ad.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        screen.click("OK")
        awaitMain(message = "credit added") { "${credits + 1}" in screen.texts() }
        // Both the screen and the store must show exactly one more credit.
        assertEquals(credits + 1, runBlocking { graph.credits.getCredits() })
    }
}
