package com.app.aiimglarger.domain.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.media.FaceDetector
import android.util.Log
import com.app.aiimglarger.data.model.FaceData
import com.app.aiimglarger.data.model.FaceLandmarks
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Finds the most confident face with the framework's [FaceDetector], which reports the midpoint
 * between the eyes and the eye distance; eyes, brows, lips and the face outline are derived from
 * those in proportion.
 */
@Singleton
class FaceDetectionService @Inject constructor(
    @ApplicationContext private val context: Context
) {
    suspend fun detectFace(bitmap: Bitmap): FaceData? = withContext(Dispatchers.Default) {
        try {
            // FaceDetector wants an RGB_565 bitmap of even width.
            val width = bitmap.width and 1.inv()
            // The width is rounded down to even. Anything narrower or shorter than 2 px has no
            // face.
            if (width < 2 || bitmap.height < 2) return@withContext null
            // An odd width loses its last column, so all positions below are relative to the
            // cropped width.
            val input = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.height).copy(Bitmap.Config.RGB_565, false)
            val faces = arrayOfNulls<FaceDetector.Face>(MAX_FACES)
            val count = FaceDetector(width, bitmap.height, MAX_FACES).findFaces(input, faces)
            // Slots past count are null; the most confident face wins.
            val face = faces.take(count).filterNotNull().maxByOrNull { it.confidence() } ?: return@withContext null
            val mid = PointF().also { face.getMidPoint(it) }
            // Everything is passed relative to the image: positions to width and height, and eye
            // distance to width.
            toFaceData(mid.x / width, mid.y / bitmap.height, face.eyesDistance() / width, width.toFloat() / bitmap.height)
        } catch (e: Exception) {
            Log.w(TAG, "face detection failed: ${e.message}")
            null
        }
    }

    /** Regions from the eye midpoint ([x], [y]) and eye distance [d], all relative; [aspect] is width / height. */
    private fun toFaceData(x: Float, y: Float, d: Float, aspect: Float): FaceData {
        // Turns a width-relative distance into a height-relative one. For example, d = 0.2 on
        // 600×800 gives aspect 0.75 and dy = 0.15.
        val dy = d * aspect
        fun p(px: Float, py: Float) = PointF(px, py)
        val leftEye = p(x - d / 2, y)
        val rightEye = p(x + d / 2, y)
        val eyeR = d * 0.18f
        // Bounds are 2.2 eye distances wide, from 1 dy above the eyes to 1.9 dy below.
        return FaceData(
            faceBounds = RectF(x - d * 1.1f, y - dy * 1.0f, x + d * 1.1f, y + dy * 1.9f),
            landmarks = FaceLandmarks(
                leftEye = listOf(p(leftEye.x - eyeR, y), p(leftEye.x + eyeR, y)),
                rightEye = listOf(p(rightEye.x - eyeR, y), p(rightEye.x + eyeR, y)),
                leftEyebrow = listOf(p(leftEye.x - d * 0.3f, y - dy * 0.35f), p(leftEye.x + d * 0.25f, y - dy * 0.4f)),
                rightEyebrow = listOf(p(rightEye.x - d * 0.25f, y - dy * 0.4f), p(rightEye.x + d * 0.3f, y - dy * 0.35f)),
                outerLips = listOf(p(x - d * 0.4f, y + dy * 1.1f), p(x + d * 0.4f, y + dy * 1.1f), p(x, y + dy * 1.25f), p(x, y + dy * 0.95f)),
                leftPupil = leftEye,
                rightPupil = rightEye
            )
        )
    }

    private companion object {
        const val TAG = "FaceDetectionService"
        const val MAX_FACES = 3
    }
}
