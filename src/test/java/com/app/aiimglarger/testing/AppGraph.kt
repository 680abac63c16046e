/*
 * Builds the app's managers, network clients and history repository by calling the DI modules'
 * provider functions directly, so tests get the app's wiring without a Hilt container. Fields are
 * initialised top to bottom, so each can use those above it: purchases takes billing and
 * reviewAccess, ads takes credits, and history takes the upscale and PhotoAI services. pictureUri
 * writes a gradient PNG into the cache directory and returns its file URI.
 */
package com.app.aiimglarger.testing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.app.aiimglarger.data.billing.ReviewAccessManager
import com.app.aiimglarger.data.repository.HistoryRepository
import com.app.aiimglarger.di.BillingModule
import com.app.aiimglarger.di.DatabaseModule
import com.app.aiimglarger.di.NetworkModule
import java.io.File

/** The app's singletons, built through its own modules as Hilt would. */
class AppGraph(val context: Context = ApplicationProvider.getApplicationContext()) {
    val credits = BillingModule.provideCreditsManager(context)
    val billing = BillingModule.provideBillingManager(context)
    val reviewAccess = ReviewAccessManager(context)
    val purchases = BillingModule.providePurchaseManager(context, billing, reviewAccess)
    val ads = BillingModule.provideAdManager(context, credits)
    /**
     * One config object feeds both the online upscale client and its cipher.
     */
    private val config = NetworkModule.provideAppProductConfig()
    val photoAIClient = NetworkModule.providePhotoAIRemoteClient(NetworkModule.providePhotoAIRequestCipher())
    val photoAI = NetworkModule.providePhotoAIService(context, photoAIClient)
    val upscale = NetworkModule.provideOnlineUpscaleService(
        context, NetworkModule.provideOnlineUpscaleRemoteClient(config, NetworkModule.provideAppProductCipher(config))
    )
    val history = HistoryRepository(
        context, DatabaseModule.provideHistoryDao(DatabaseModule.provideAppDatabase(context)), upscale, photoAI
    )

    /** A PNG of [width] x [height] with a colour gradient, as a picked image. */
    fun pictureUri(width: Int, height: Int, name: String = "picked"): Uri {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (y in 0 until height) for (x in 0 until width) {
            // Red rises from 40 across the width and green from 60 down the height. For example,
            // width 20 at x = 10 gives red 40 + 10 * 200 / 20 = 140.
            bitmap.setPixel(x, y, Color.rgb(40 + x * 200 / width, 60 + y * 180 / height, 120))
        }
        // nanoTime in the name gives each call its own file, even when the default name is reused.
        val file = File(context.cacheDir, "$name-${System.nanoTime()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }
}
