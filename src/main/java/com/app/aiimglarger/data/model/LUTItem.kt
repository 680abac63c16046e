/*
 * Holds one color lookup table entry with its file path and an optional intensity.
 */
package com.app.aiimglarger.data.model

/**
 * LUTItem: A color lookup table.
 */
data class LUTItem(
    val id: String,
    val name: String,
    val type: String,
    val category: String,
    val description: String,
    val filePath: String,
    val intensityDefault: Float? = null
) {
    /**
     * When intensityDefault is null, 0.8 is returned instead.
     */
    val defaultIntensity: Float
        get() = intensityDefault ?: 0.8f
}
