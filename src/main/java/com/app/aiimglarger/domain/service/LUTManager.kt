/*
 * Loads colour lookup tables from assets and applies them to images. Gson parses the manifest
 * once, on first access. Each cube file is parsed on first use and kept in a map keyed by LUT id
 * under a lock. applyLUT maps every pixel's RGB through a trilinear lookup in the cube, blends the
 * result with the original by intensity, and writes a new bitmap.
 */
package com.app.aiimglarger.domain.service

import android.content.Context
import android.graphics.Bitmap
import com.app.aiimglarger.data.model.LUTCollection
import com.app.aiimglarger.data.model.LUTItem
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The colour lookup tables shipped in assets (`luts/manifest.json` lists them; each is a 3D
 * `.cube` file) and their application to a bitmap.
 */
@Singleton
class LUTManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * table holds size³ entries of three floats each, in file order.
     */
    private class Cube(val size: Int, val table: FloatArray)

    /**
     * Loaded lazily, so a missing or malformed manifest shows up on the first list call rather
     * than at injection.
     */
    private val collection: LUTCollection by lazy {
        context.assets.open(MANIFEST).bufferedReader().use { Gson().fromJson(it, LUTCollection::class.java) }
    }
    private val cubes = mutableMapOf<String, Cube>()

    fun getAllLUTs(): List<LUTItem> = collection.luts

    fun getLUTsByCategory(category: String): List<LUTItem> = collection.luts.filter { it.category == category }

    /** A new bitmap: each pixel looked up in [lut] (trilinear) and blended with the original by [intensity]. */
    fun applyLUT(source: Bitmap, lut: LUTItem, intensity: Float): Bitmap {
        // The cube is resolved before any pixel work, so a bad file throws before the loop starts.
        val cube = cubeOf(lut)
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        // Intensity 0 returns the original colours. At 0.5 the result lands halfway, so r 0.2 with
        // a table value of 0.6 gives 0.4.
        val mix = intensity.coerceIn(0f, 1f)
        val out = FloatArray(3)
        for (i in pixels.indices) {
            val p = pixels[i]
            val r = ((p shr 16) and 0xFF) / 255f
            val g = ((p shr 8) and 0xFF) / 255f
            val b = (p and 0xFF) / 255f
            lookup(cube, r, g, b, out)
            val nr = r + (out[0] - r) * mix
            val ng = g + (out[1] - g) * mix
            val nb = b + (out[2] - b) * mix
            // Alpha is kept from the source pixel.
            pixels[i] = (p and 0xFF000000.toInt()) or (to8(nr) shl 16) or (to8(ng) shl 8) or to8(nb)
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }
    }

    private fun cubeOf(lut: LUTItem): Cube = synchronized(cubes) {
        // Parsing runs inside the lock. A failed parse throws and stores nothing, so the next call
        // tries again.
        cubes.getOrPut(lut.id) { parseCube(lut.filePath) }
    }

    /** Reads a `.cube` file: `LUT_3D_SIZE n`, then n³ lines of `r g b` with red changing fastest. */
    private fun parseCube(path: String): Cube {
        var size = 0
        val values = ArrayList<Float>()
        context.assets.open(path).bufferedReader().useLines { lines ->
            lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
                when {
                    line.startsWith("LUT_3D_SIZE") -> size = line.substringAfter("LUT_3D_SIZE").trim().toInt()
                    // Data lines are told apart by their first character, and only the first three
                    // numbers of each are kept. Lines starting with any other letter, such as
                    // keywords besides LUT_3D_SIZE, are skipped.
                    line[0].isDigit() || line[0] == '-' || line[0] == '.' -> line.split(Regex("\\s+")).take(3).forEach { values += it.toFloat() }
                }
            }
        }
        // Throws IllegalArgumentException when the size is missing or below 2, or when the count
        // is wrong: size 33 needs 107,811 floats.
        require(size >= 2 && values.size == size * size * size * 3) { "Bad LUT file $path" }
        return Cube(size, values.toFloatArray())
    }

    private fun lookup(cube: Cube, r: Float, g: Float, b: Float, out: FloatArray) {
        val n = cube.size - 1
        val fr = r * n; val fg = g * n; val fb = b * n
        // The lower corner is capped at n - 1 so that +1 stays inside the table. With size 33 and
        // r 1.0, fr is 32, r0 is 31 and dr is 1, which selects the last entry exactly.
        val r0 = fr.toInt().coerceIn(0, n - 1); val g0 = fg.toInt().coerceIn(0, n - 1); val b0 = fb.toInt().coerceIn(0, n - 1)
        val dr = fr - r0; val dg = fg - g0; val db = fb - b0
        for (c in 0..2) {
            // The index follows red-fastest order: a red step moves one entry, green moves size
            // entries, and blue moves size² entries.
            fun at(ri: Int, gi: Int, bi: Int) = cube.table[((bi * cube.size + gi) * cube.size + ri) * 3 + c]
            val c00 = at(r0, g0, b0) * (1 - dr) + at(r0 + 1, g0, b0) * dr
            val c10 = at(r0, g0 + 1, b0) * (1 - dr) + at(r0 + 1, g0 + 1, b0) * dr
            val c01 = at(r0, g0, b0 + 1) * (1 - dr) + at(r0 + 1, g0, b0 + 1) * dr
            val c11 = at(r0, g0 + 1, b0 + 1) * (1 - dr) + at(r0 + 1, g0 + 1, b0 + 1) * dr
            // Interpolates along red first, then green, then blue.
            out[c] = (c00 * (1 - dg) + c10 * dg) * (1 - db) + (c01 * (1 - dg) + c11 * dg) * db
        }
    }

    private fun to8(v: Float): Int = (v * 255f + 0.5f).toInt().coerceIn(0, 255)

    private companion object {
        const val MANIFEST = "luts/manifest.json"
    }
}
