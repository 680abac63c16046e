/*
 * Retouches a photo by reading the bitmap into one ARGB int array, passing that array through a
 * fixed chain of steps and writing the result into a new ARGB_8888 bitmap. Skin smoothing blends
 * each pixel with a cached box blur. The two warps, eye magnify and face slim, each return a fresh
 * array sampled from the previous one, while the tone steps edit the array in place through
 * per-channel colour functions. Landmark and bounds coordinates arrive as fractions and are scaled
 * here by width and height.
 */
package com.app.aiimglarger.domain.processor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import com.app.aiimglarger.data.model.BeautyParameters
import com.app.aiimglarger.data.model.FaceData
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * The offline beauty effects, as pixel work on a copy of the bitmap: skin smoothing (magic
 * retouch, the whole image) and, where a face was found, brighter eyes, darker brows, a slimmer
 * face, larger eyes and fuller lip colour. Strengths run 0..100.
 */
@Singleton
class BeautyProcessorNew @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * The bitmap paired with its radius-2 blur, so repeated calls on the same bitmap object with
     * new strengths skip the blur; clearCache drops it.
     */
    private var blurCache: Pair<Bitmap, IntArray>? = null

    fun clearCache() {
        blurCache = null
    }

    /**
     * The face steps run only when the scaled eye distance is positive, and every radius is a
     * fraction of it: eyeDistance 0.2 on a 1000 px wide image gives d = 200, an eye radius of 70
     * and a lip radius of 90. Warps run before tones, so the colour changes land on the reshaped
     * pixels.
     */
    fun applyBeautyEffects(bitmap: Bitmap, params: BeautyParameters, faceData: FaceData): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        var px = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        if (params.magicRetouch > 0f) px = smooth(bitmap, px, w, h, params.magicRetouch / 100f)
        val lm = faceData.landmarks
        val d = faceData.eyeDistance * w
        if (d > 0f) {
            val eyes = listOfNotNull(lm.leftEyeCenter, lm.rightEyeCenter).map { PointF(it.x * w, it.y * h) }
            // Each eye is warped separately, and the second warp reads the output of the first;
            // eyeSize 100 gives amount 0.4.
            if (params.eyeSize > 0f) eyes.forEach { px = magnify(px, w, h, it, d * 0.35f, params.eyeSize / 100f * 0.4f) }
            if (params.faceShape > 0f) px = slim(px, w, h, faceData.faceBounds, params.faceShape / 100f * 0.15f)
            if (params.eyeEnhancement > 0f) eyes.forEach { tone(px, w, h, it, d * 0.25f) { c, t -> brighten(c, t * params.eyeEnhancement / 100f) } }
            if (params.browEnhancement > 0f) listOfNotNull(lm.leftBrowCenter, lm.rightBrowCenter).forEach {
                tone(px, w, h, PointF(it.x * w, it.y * h), d * 0.3f) { c, t -> darken(c, t * params.browEnhancement / 100f * 0.5f) }
            }
            if (params.lipEnhancement > 0f) lm.lipsCenter?.let {
                tone(px, w, h, PointF(it.x * w, it.y * h), d * 0.45f) { c, t -> redden(c, t * params.lipEnhancement / 100f) }
            }
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(px, 0, w, 0, 0, w, h) }
    }

    /** Edge-preserving smoothing: each pixel moves toward its neighbourhood mean where they are close. */
    private fun smooth(source: Bitmap, px: IntArray, w: Int, h: Int, strength: Float): IntArray {
        // A cache hit needs the same bitmap instance and the same pixel count. The blur is taken
        // from the untouched pixels, since smoothing is the first step.
        val blur = blurCache?.takeIf { it.first === source && it.second.size == px.size }?.second ?: boxBlur(px, w, h, 2).also { blurCache = source to it }
        return IntArray(px.size) { i ->
            val p = px[i]
            val b = blur[i]
            var out = p and 0xFF000000.toInt()
            for (shift in intArrayOf(16, 8, 0)) {
                val v = (p shr shift) and 0xFF
                val bv = (b shr shift) and 0xFF
                // A difference of 60 or more keeps the pixel as it is, which holds edges. For
                // example v = 100, blur 130 and strength 1 give keep 0.5, t 0.5 and an output of
                // 115.
                val keep = (abs(v - bv) / 60f).coerceIn(0f, 1f)
                val t = strength * (1f - keep)
                out = out or (((v + (bv - v) * t).toInt().coerceIn(0, 255)) shl shift)
            }
            out
        }
    }

    /** Inverse warp that enlarges the disc of [radius] around [c]. */
    private fun magnify(px: IntArray, w: Int, h: Int, c: PointF, radius: Float, amount: Float): IntArray {
        // Reads from px and writes to a copy, so no sample is taken from a pixel that has already
        // moved.
        val out = px.copyOf()
        val r0 = radius.toInt() + 1
        for (y in (c.y.toInt() - r0).coerceAtLeast(0)..(c.y.toInt() + r0).coerceAtMost(h - 1)) {
            for (x in (c.x.toInt() - r0).coerceAtLeast(0)..(c.x.toInt() + r0).coerceAtMost(w - 1)) {
                val dx = x - c.x; val dy = y - c.y
                val dist = sqrt(dx * dx + dy * dy)
                if (dist >= radius) continue
                // k is 1 - amount at the centre and 1 at the rim. With amount 0.4 the centre pixel
                // samples at 0.6 of its offset, and the edge joins the unwarped image smoothly.
                val k = 1f - amount * (1f - (dist / radius) * (dist / radius))
                val sx = (c.x + dx * k).toInt().coerceIn(0, w - 1)
                val sy = (c.y + dy * k).toInt().coerceIn(0, h - 1)
                out[y * w + x] = px[sy * w + sx]
            }
        }
        return out
    }

    /** Pulls the lower half of the face toward its centre line. */
    private fun slim(px: IntArray, w: Int, h: Int, bounds: RectF, amount: Float): IntArray {
        val out = px.copyOf()
        val left = (bounds.left * w).toInt().coerceAtLeast(0)
        val right = (bounds.right * w).toInt().coerceAtMost(w - 1)
        // Only rows from the vertical centre of the bounds down to the bottom change; rowWeight
        // grows from 0 there to just under 1 at the bottom.
        val top = (bounds.centerY() * h).toInt().coerceAtLeast(0)
        val bottom = (bounds.bottom * h).toInt().coerceAtMost(h - 1)
        val cx = bounds.centerX() * w
        val half = (bounds.width() * w / 2f).coerceAtLeast(1f)
        for (y in top..bottom) {
            val rowWeight = (y - top).toFloat() / (bottom - top + 1)
            for (x in left..right) {
                val rel = (x - cx) / half
                // A k above 1 samples farther from the centre line, which pulls content inward.
                // Amount 0.15, rowWeight 1 and rel near 0 give k 1.15; at rel ±1 k is 1, so the
                // sides of the bounds stay put.
                val k = 1f + amount * rowWeight * (1f - abs(rel))
                val sx = (cx + (x - cx) * k).toInt().coerceIn(0, w - 1)
                out[y * w + x] = px[y * w + sx]
            }
        }
        return out
    }

    /** Applies [effect] to the disc of [radius] around [c], fading out to its edge. */
    private fun tone(px: IntArray, w: Int, h: Int, c: PointF, radius: Float, effect: (Int, Float) -> Int) {
        val r0 = radius.toInt() + 1
        for (y in (c.y.toInt() - r0).coerceAtLeast(0)..(c.y.toInt() + r0).coerceAtMost(h - 1)) {
            for (x in (c.x.toInt() - r0).coerceAtLeast(0)..(c.x.toInt() + r0).coerceAtMost(w - 1)) {
                val dist = sqrt((x - c.x) * (x - c.x) + (y - c.y) * (y - c.y))
                // Edits px in place; the weight passed to effect is 1 at the centre and falls to 0
                // at the rim.
                if (dist < radius) px[y * w + x] = effect(px[y * w + x], 1f - dist / radius)
            }
        }
    }

    private fun channels(p: Int, f: (Int, Int) -> Int): Int {
        var out = p and 0xFF000000.toInt()
        // Index 0 is red (shift 16). Alpha is kept, and each result is clamped to 0..255.
        for ((i, shift) in intArrayOf(16, 8, 0).withIndex()) out = out or (f(i, (p shr shift) and 0xFF).coerceIn(0, 255) shl shift)
        return out
    }

    /**
     * Moves each channel 35 % of the way to 255 at full weight: v = 100 and t = 1 give 154.
     */
    private fun brighten(p: Int, t: Float) = channels(p) { _, v -> (v + (255 - v) * t * 0.35f).toInt() }
    /**
     * The brow pass hands in at most t 0.5, so a channel is at most halved.
     */
    private fun darken(p: Int, t: Float) = channels(p) { _, v -> (v * (1f - t)).toInt() }
    /**
     * Red moves up to 40 % of the way to 255, while green and blue drop by up to 15 %.
     */
    private fun redden(p: Int, t: Float) = channels(p) { i, v -> if (i == 0) (v + (255 - v) * t * 0.4f).toInt() else (v * (1f - t * 0.15f)).toInt() }
}
