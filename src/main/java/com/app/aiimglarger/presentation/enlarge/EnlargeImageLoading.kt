package com.app.aiimglarger.presentation.enlarge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.EnlargerOptions
import com.app.aiimglarger.data.model.ProcessingResult
import com.app.aiimglarger.util.ImageUtilsHelper
import kotlin.jvm.internal.Ref
import kotlin.math.max

/** The image's size from its header, without decoding pixels. */
internal fun readOriginalSize(context: Context, uri: Uri): Pair<Int, Int> {
    // Bounds-only decode: decodeStream returns null but fills outWidth and outHeight, so no pixel
    // memory is allocated.
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // A null stream or unreadable data leaves the sizes non-positive, which the check below turns
    // into IllegalArgumentException.
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    require(options.outWidth > 0 && options.outHeight > 0) { "Not an image: $uri" }
    return options.outWidth to options.outHeight
}

/** Decodes the image subsampled by [sampleSize] for display. */
internal fun decodeDisplayBitmap(context: Context, uri: Uri, sampleSize: Int): Bitmap {
    // BitmapFactory uses a power-of-two sample size; for example, 4 decodes a 4000x3000 image as
    // 1000x750.
    val options = BitmapFactory.Options().apply {
        inSampleSize = sampleSize
        inPreferredConfig = Bitmap.Config.ARGB_8888
    }
    // A missing stream and undecodable data both end in IllegalStateException.
    return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        ?: throw IllegalStateException("Cannot decode $uri")
}

/** Decodes the whole image at full size as a mutable ARGB_8888 bitmap. */
internal fun decodeFullBitmap(context: Context, uri: Uri): Bitmap = decodeImage(context, uri)

/** Shrinks [bitmap] so the offline output stays within the output limit; the same instance when it already does. */
internal fun autoScaleOffline(bitmap: Bitmap, options: EnlargerOptions): Bitmap {
    // The product is a Long so a large side times the multiplier cannot overflow Int. For example,
    // a 3000x2000 image at 4x gives 12000.
    val output = max(bitmap.width, bitmap.height).toLong() * options.scaleMultiple.multiplier
    if (output <= EnlargeViewModel.OFFLINE_MAX_OUTPUT_DIMENSION) return bitmap
    // The factor is the limit divided by that output, so the output's longer side lands at about
    // the limit. Both sides shrink by the same ratio, keeping the aspect.
    val factor = EnlargeViewModel.OFFLINE_MAX_OUTPUT_DIMENSION.toDouble() / output
    return Bitmap.createScaledBitmap(
        bitmap,
        (bitmap.width * factor).toInt().coerceAtLeast(1),
        (bitmap.height * factor).toInt().coerceAtLeast(1),
        true
    )
}

/** Scales [bitmap] down so its longer side is at most [maxSize]; the same instance when it fits. */
internal fun downsampleBitmap(bitmap: Bitmap, maxSize: Int): Bitmap {
    // When the sizes match, the input itself is returned, so recycling the result also recycles
    // the input.
    val (w, h) = ImageUtilsHelper.calcDisplaySize(bitmap.width, bitmap.height, maxSize)
    return if (w == bitmap.width && h == bitmap.height) bitmap else Bitmap.createScaledBitmap(bitmap, w, h, true)
}

/** Decodes the image at [uri] subsampled to about [maxSize] on its longer side, or null. */
internal fun loadBitmapFromUri(context: Context, uri: Uri, maxSize: Int = 2048): Bitmap? =
    ImageUtilsHelper(context).loadBitmapFromUri(uri, maxSize)

/** [loadBitmapFromUri], or a full decode if that fails. */
internal fun loadBitmapFromUriWithFallback(context: Context, uri: Uri): Bitmap? =
    runCatching { loadBitmapFromUri(context, uri) }.getOrNull()
        ?: runCatching { downsampleBitmap(decodeFullBitmap(context, uri), 2048) }.getOrNull()

/** The preview of an offline result. */
internal fun previewBitmap(viewModel: EnlargeViewModel, value: ProcessingResult.Success): Bitmap? =
    loadBitmapFromUriWithFallback(viewModel.context, value.outputUri)

/** Frees the temporary downscaled copy that was processed instead of the original. */
internal fun restoreImageSize(processedImage: Ref.ObjectRef<Bitmap>) {
    // After this, the bitmap in the ref must not be drawn again.
    processedImage.element.takeIf { !it.isRecycled }?.recycle()
}

/** After a save: a free user's credit is taken, and the user is told. */
internal suspend fun notifySaved(viewModel: EnlargeViewModel) {
    // The credit is consumed first; then the saved message goes out on the event stream the screen
    // shows as a snackbar.
    viewModel.consumeCredit()
    viewModel._uiEvent.emit(viewModel.context.getString(R.string.label_image_saved_to_photos))
}

/**
 * This reads the state at call time, so a coroutine gets the options current when it runs, not
 * those captured at launch.
 */
internal fun currentEnlargeOptions(optionsState: State<EnlargerOptions>): EnlargerOptions = optionsState.value

internal fun setCropSourceUri(cropSourceUri: MutableState<Uri?>, uri: Uri?) {
    cropSourceUri.value = uri
}

/**
 * The crop screen shows only when this flag and the crop source uri are both set.
 */
internal fun setShowCropScreen(showCropScreen: MutableState<Boolean>, show: Boolean) {
    showCropScreen.value = show
}
