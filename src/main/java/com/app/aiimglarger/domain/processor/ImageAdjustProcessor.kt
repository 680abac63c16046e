/*
 * Makes an adjusted copy of a bitmap by unpacking each pixel to floats in 0..1 and running one
 * fixed chain: detail (noise reduction, sharpen, clarity against a blur), exposure, tone curves
 * and contrast, white balance, dehaze, saturation and vibrance, hue, fade and vignette. Values may
 * leave 0..1 between steps; only the final to8 clamps them. The blur comes from blurOf, which
 * keeps it in blurCache so that changing values on the same bitmap reuses it. The top-level
 * boxBlur is also called by the beauty processor.
 */
package com.app.aiimglarger.domain.processor

import android.content.Context
import android.graphics.Bitmap
import com.app.aiimglarger.data.model.ImageAdjustParameters
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Applies the seventeen adjustments to a bitmap, pixel by pixel, into a new bitmap; the input is
 * left as it is. Values run from -1 to 1 (sharpen, clarity, fade, vignette, noise reduction from
 * 0 to 1); 0 changes nothing.
 */
@Singleton
class ImageAdjustProcessor @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /** The blurred copy of the last input, reused while only the values change. */
    private var blurCache: Pair<Bitmap, IntArray>? = null

    fun clearCache() {
        blurCache = null
    }

    fun applyAdjustments(bitmap: Bitmap, params: ImageAdjustParameters): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        // The blur is computed only when one of the three detail values is nonzero.
        val needsBlur = params.sharpen != 0f || params.clarity != 0f || params.noiseReduction != 0f
        val blurred = if (needsBlur) blurOf(bitmap, pixels, w, h) else null
        val out = IntArray(w * h)
        val rgb = FloatArray(3)
        val cx = (w - 1) / 2f
        val cy = (h - 1) / 2f
        // Kept at least 1, so a 1×1 image, where cx and cy are 0, never divides by zero in the
        // vignette.
        val maxDist = sqrt(cx * cx + cy * cy).coerceAtLeast(1f)
        // hueShift 1 turns the hue by π (180°), and -1 turns it the other way.
        val hueAngle = params.hueShift * Math.PI.toFloat()
        val cosH = cos(hueAngle)
        val sinH = sin(hueAngle)
        // Exposure 1 doubles each channel, and -1 halves it.
        val exposureGain = 2f.pow(params.exposure)
        for (i in pixels.indices) {
            val p = pixels[i]
            rgb[0] = ((p shr 16) and 0xFF) / 255f
            rgb[1] = ((p shr 8) and 0xFF) / 255f
            rgb[2] = (p and 0xFF) / 255f
            if (blurred != null) {
                val b = blurred[i]
                val br = ((b shr 16) and 0xFF) / 255f
                val bg = ((b shr 8) and 0xFF) / 255f
                val bb = (b and 0xFF) / 255f
                val blur = floatArrayOf(br, bg, bb)
                for (c in 0..2) {
                    var v = rgb[c]
                    // Noise reduction pulls toward the blur first. Sharpen and clarity then push
                    // away from the blur, measured on the already denoised value.
                    v += (blur[c] - v) * params.noiseReduction
                    v += (v - blur[c]) * params.sharpen * 2f
                    // mid is 1 at v 0.5 and 0 at v 0 or 1, so clarity acts mostly on midtones.
                    val mid = 1f - 4f * (v - 0.5f) * (v - 0.5f)
                    v += (v - blur[c]) * params.clarity * 1.5f * mid
                    rgb[c] = v
                }
            }
            for (c in 0..2) rgb[c] *= exposureGain
            var lum = luminance(rgb)
            for (c in 0..2) {
                var v = rgb[c]
                // Highlights are weighted by a smoothstep of luminance over 0.5..1, and shadows by
                // its inverse over 0..0.5. lum is taken once after exposure, so all four terms use
                // the same luminance.
                v += params.highlights * 0.3f * smooth(0.5f, 1f, lum)
                v += params.shadows * 0.3f * (1f - smooth(0f, 0.5f, lum))
                v += params.whites * 0.2f * lum * lum
                v += params.blacks * 0.2f * (1f - lum) * (1f - lum)
                // Contrast pivots on 0.5: contrast 0.5 with v 0.8 gives 0.95, and contrast -1
                // flattens every channel to 0.5.
                v = (v - 0.5f) * (1f + params.contrast) + 0.5f
                rgb[c] = v
            }
            rgb[0] += params.temperature * 0.1f
            rgb[2] -= params.temperature * 0.1f
            rgb[1] -= params.tint * 0.1f
            if (params.dehaze != 0f) {
                for (c in 0..2) rgb[c] = (rgb[c] - 0.5f) * (1f + params.dehaze * 0.3f) + 0.5f - params.dehaze * 0.05f
            }
            // Luminance is recomputed after the colour shifts, so saturation scales around the
            // current grey.
            lum = luminance(rgb)
            val maxC = maxOf(rgb[0], rgb[1], rgb[2])
            val minC = minOf(rgb[0], rgb[1], rgb[2])
            // Vibrance counts most on greyish pixels: a spread of 0 gets all of it, a spread of 1
            // none. Saturation -1 with no vibrance gives a factor of 0, a fully grey pixel.
            val vibranceFactor = params.vibrance * (1f - (maxC - minC).coerceIn(0f, 1f))
            val satFactor = 1f + params.saturation + vibranceFactor
            for (c in 0..2) rgb[c] = lum + (rgb[c] - lum) * satFactor
            if (params.hueShift != 0f) rotateHue(rgb, cosH, sinH)
            if (params.fade != 0f) {
                for (c in 0..2) rgb[c] = rgb[c] * (1f - params.fade * 0.3f) + params.fade * 0.15f
            }
            if (params.vignette != 0f) {
                val x = i % w - cx
                val y = i / w - cy
                // d is 0 at the centre and 1 at the corners, so vignette 1 leaves the corners at
                // 0.2 of their value.
                val d = (x * x + y * y) / (maxDist * maxDist)
                for (c in 0..2) rgb[c] *= 1f - params.vignette * d * 0.8f
            }
            // Alpha is copied unchanged from the source pixel.
            out[i] = (p and 0xFF000000.toInt()) or (to8(rgb[0]) shl 16) or (to8(rgb[1]) shl 8) or to8(rgb[2])
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(out, 0, w, 0, 0, w, h) }
    }

    private fun blurOf(bitmap: Bitmap, pixels: IntArray, w: Int, h: Int): IntArray {
        // Returns the cached blur only for the same bitmap object and pixel count; otherwise it
        // builds a radius-1 blur and replaces the cache.
        blurCache?.let { (source, blur) -> if (source === bitmap && blur.size == pixels.size) return blur }
        val blur = boxBlur(pixels, w, h, 1)
        blurCache = bitmap to blur
        return blur
    }

    /** Rotates the colour around the grey axis (YIQ hue rotation). */
    private fun rotateHue(rgb: FloatArray, cosH: Float, sinH: Float) {
        val y = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2]
        val i = 0.596f * rgb[0] - 0.274f * rgb[1] - 0.322f * rgb[2]
        val q = 0.211f * rgb[0] - 0.523f * rgb[1] + 0.312f * rgb[2]
        val i2 = i * cosH - q * sinH
        val q2 = i * sinH + q * cosH
        rgb[0] = y + 0.956f * i2 + 0.621f * q2
        rgb[1] = y - 0.272f * i2 - 0.647f * q2
        rgb[2] = y - 1.106f * i2 + 1.703f * q2
    }

    private fun luminance(rgb: FloatArray) = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2]

    /**
     * Smoothstep: 0 below edge0 and 1 above edge1. For example x 0.75 on 0.5..1 gives t 0.5 and a
     * result of 0.5.
     */
    private fun smooth(edge0: Float, edge1: Float, x: Float): Float {
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }

    /**
     * Rounds to the nearest level, so 0.5 becomes 128; out-of-range values are clamped.
     */
    private fun to8(v: Float): Int = (v * 255f + 0.5f).toInt().coerceIn(0, 255)
}

/** Opaque mean of each pixel's (2r+1)² neighbourhood, edges clamped; shared by the processors. */
internal fun boxBlur(px: IntArray, w: Int, h: Int, r: Int): IntArray = IntArray(px.size) { i ->
    val x = i % w
    val y = i / w
    var rs = 0; var gs = 0; var bs = 0; var n = 0
    // Clamped coordinates repeat edge pixels, so n is always (2r+1)²: 9 for r = 1 and 25 for r =
    // 2.
    for (dy in -r..r) for (dx in -r..r) {
        val p = px[(y + dy).coerceIn(0, h - 1) * w + (x + dx).coerceIn(0, w - 1)]
        rs += (p shr 16) and 0xFF; gs += (p shr 8) and 0xFF; bs += p and 0xFF; n++
    }
    (0xFF shl 24) or ((rs / n) shl 16) or ((gs / n) shl 8) or (bs / n)
}
