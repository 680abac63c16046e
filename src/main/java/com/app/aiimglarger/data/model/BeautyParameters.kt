package com.app.aiimglarger.data.model

import android.graphics.Bitmap
import android.graphics.RectF

/** The six beauty strengths, each 0 (off) to 100. */
data class BeautyParameters(
    val magicRetouch: Float = 0f,
    val eyeEnhancement: Float = 0f,
    val browEnhancement: Float = 0f,
    val faceShape: Float = 0f,
    val eyeSize: Float = 0f,
    val lipEnhancement: Float = 0f
) {
    /**
     * True when any strength is non-zero. All six at 0 means there is nothing to apply.
     */
    fun hasAnyAdjustment(): Boolean =
        magicRetouch != 0f || eyeEnhancement != 0f || browEnhancement != 0f ||
            faceShape != 0f || eyeSize != 0f || lipEnhancement != 0f
}

/**
 * The beauty run's state: idle, processing with its progress, the result bitmap, or an error
 * message.
 */
sealed class BeautyState {
    object Idle : BeautyState()
    data class Processing(val progress: Float) : BeautyState()
    data class Success(val bitmap: Bitmap) : BeautyState()
    data class Error(val message: String) : BeautyState()
}

/**
 * A detected face, in coordinates relative to the image (0..1 on each axis), so the same data
 * applies to the preview, the export and the server result whatever their pixel sizes.
 */
data class FaceData(
    val faceBounds: RectF,
    val landmarks: FaceLandmarks
) {
    /** Distance between the eye centres, relative to the image width. */
    val eyeDistance: Float
        get() {
            // If either eye is missing the result is 0, never null.
            val l = landmarks.leftEyeCenter ?: return 0f
            val r = landmarks.rightEyeCenter ?: return 0f
            // Example: eye centres at x 0.35 and 0.65 give 0.30, whatever the image's pixel width.
            return kotlin.math.abs(r.x - l.x)
        }

    companion object {
        /** No face found: only the whole-image effects apply. */
        val NONE = FaceData(RectF(), FaceLandmarks())
    }
}
