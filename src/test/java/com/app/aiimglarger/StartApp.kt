package com.app.aiimglarger

import android.graphics.Bitmap
import android.graphics.Canvas
import com.app.aiimglarger.data.network.AppProductConfig
import com.app.aiimglarger.presentation.MainActivity
import com.app.aiimglarger.stubs.PhotoAIStubServer
import com.app.aiimglarger.testing.ComposeScreen
import com.app.aiimglarger.testing.TestMediaStore
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (see README): opens the real MainActivity under Robolectric, the host here,
 * with the stand-in server, the native stand-in and the ad stand-in in place, and writes what the
 * screen shows to target/start-screen.txt and target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test fun start() {
        PhotoAIStubServer.start(0, AppProductConfig.DEFAULT_KEY).use { server ->
            System.setProperty("aiimglarger.server.url", server.baseUrl())
            TestMediaStore.install()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Lets queued main-thread work run for up to two seconds, so the first screen has
            // settled before its texts are read.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
            val texts = ComposeScreen(activity).texts()
            File("target/start-screen.txt").writeText(texts.joinToString("\n") + "\n")
            // The PNG is best effort. A failure only prints a message, and the text file has
            // already been written.
            runCatching {
                val root = activity.window.decorView
                // A window never laid out can report 0 by 0, and createBitmap rejects a zero size,
                // so each side is at least 1.
                val png = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                root.draw(Canvas(png))
                File("target/start-screen.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.onFailure { println("No PNG: ${it.message}") }
            println("Screen texts: $texts")
        }
    }
}
