/*
 * Holds optional point lists for each face feature and derives a center point and an axis-aligned
 * bounding box for the eyes, eyebrows and lips. Each derived value is recomputed from the lists on
 * every read, and is null when its source is absent or empty.
 */
package com.app.aiimglarger.data.model

import android.graphics.PointF
import android.graphics.RectF

data class FaceLandmarks(
    val leftEye: List<PointF>? = null,
    val rightEye: List<PointF>? = null,
    val leftEyebrow: List<PointF>? = null,
    val rightEyebrow: List<PointF>? = null,
    val outerLips: List<PointF>? = null,
    val innerLips: List<PointF>? = null,
    val noseCrest: List<PointF>? = null,
    val noseBottomCrest: List<PointF>? = null,
    val faceContour: List<PointF>? = null,
    // Pupil positions take precedence over the eye contour average
    val leftPupil: PointF? = null,
    val rightPupil: PointF? = null
) {
    /**
     * If no pupil is set, this falls back to the mean of the eye contour points.
     */
    val leftEyeCenter: android.graphics.PointF? get() = leftPupil ?: leftEye?.let { centerOf(it) }
    val rightEyeCenter: android.graphics.PointF? get() = rightPupil ?: rightEye?.let { centerOf(it) }
    val leftBrowCenter: android.graphics.PointF? get() = leftEyebrow?.let { centerOf(it) }
    val rightBrowCenter: android.graphics.PointF? get() = rightEyebrow?.let { centerOf(it) }
    /**
     * Only the outer lip contour feeds the lip center and bounds.
     */
    val lipsCenter: android.graphics.PointF? get() = outerLips?.let { centerOf(it) }
    val leftEyeBounds: android.graphics.RectF? get() = leftEye?.let { boundsOf(it) }
    val rightEyeBounds: android.graphics.RectF? get() = rightEye?.let { boundsOf(it) }
    val leftBrowBounds: android.graphics.RectF? get() = leftEyebrow?.let { boundsOf(it) }
    val rightBrowBounds: android.graphics.RectF? get() = rightEyebrow?.let { boundsOf(it) }
    val lipsBounds: android.graphics.RectF? get() = outerLips?.let { boundsOf(it) }

    private fun centerOf(points: List<PointF>): PointF? {
        // Without this guard, average() would return NaN for an empty list.
        if (points.isEmpty()) return null
        // Plain arithmetic mean of the points, e.g. (0,0) and (2,4) give (1,2).
        val x = points.map { it.x }.average().toFloat()
        val y = points.map { it.y }.average().toFloat()
        return PointF(x, y)
    }

    private fun boundsOf(points: List<PointF>): RectF? {
        // minOf and maxOf throw on an empty list, so an empty list returns null first.
        if (points.isEmpty()) return null
        val left = points.minOf { it.x }
        val right = points.maxOf { it.x }
        val top = points.minOf { it.y }
        val bottom = points.maxOf { it.y }
        // A single point gives a zero-size rectangle at that point.
        return RectF(left, top, right, bottom)
    }
}
