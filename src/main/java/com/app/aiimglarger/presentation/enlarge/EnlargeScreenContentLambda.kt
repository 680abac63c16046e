/*
 * Wraps the inputs of the enlarge screen's content in a two-argument function object, so the
 * content can be passed where a function of composer and change flags is expected; each call hands
 * every captured value, then the composer and flags, to enlargeScreenContent.
 */
package com.app.aiimglarger.presentation.enlarge

import android.graphics.Bitmap
import androidx.compose.runtime.Composer
import com.app.aiimglarger.data.model.EnlargerOptions
import com.app.aiimglarger.data.model.ScaleOption

/**
 * Fields are forwarded in declaration order, so their order must match enlargeScreenContent's
 * parameter list; the class adds no logic of its own and passes the same values on every
 * invocation.
 */
class EnlargeScreenContentLambda(
    val originalWidth: Int,
    val originalHeight: Int,
    val resultWidth: Int,
    val resultHeight: Int,
    val scaleOption: ScaleOption,
    val options: EnlargerOptions,
    val onOptionsChange: (Any?) -> Any?,
    val isProcessing: Boolean,
    val hasResult: Boolean,
    val bitmap: Bitmap,
    val progress: Float,
    val stage: String,
    val onStart: () -> Any?,
    val onSave: () -> Any?,
    val onShare: () -> Any?,
    val onlineLimit: Float,
    val hasPurchase: Boolean,
    val isSaving: Boolean,
    val unused: Boolean,
    val recommendedOfflineScale: Int,
    val reserved0: Int,
    val reserved1: Int,
) : (Any?, Any?) -> Any? {
    /**
     * composer must be a Composer and changed an Int; any other type throws ClassCastException on the cast.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? = enlargeScreenContent(
        originalWidth,
        originalHeight,
        resultWidth,
        resultHeight,
        scaleOption,
        options,
        onOptionsChange,
        isProcessing,
        hasResult,
        bitmap,
        progress,
        stage,
        onStart,
        onSave,
        onShare,
        onlineLimit,
        hasPurchase,
        isSaving,
        unused,
        recommendedOfflineScale,
        reserved0,
        reserved1,
        composer as Composer,
        changed as Int,
    )
}
