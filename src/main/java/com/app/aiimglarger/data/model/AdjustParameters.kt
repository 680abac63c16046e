/*
 * Holds one set of image adjustments; the defaults of zero sliders and no filter mean no change.
 */
package com.app.aiimglarger.data.model

data class AdjustParameters(
    val brightness: Float = 0f,
    val contrast: Float = 0f,
    val saturation: Float = 0f,
    val temperature: Float = 0f,
    val tint: Float = 0f,
    val exposure: Float = 0f,
    val highlights: Float = 0f,
    val shadows: Float = 0f,
    val sharpness: Float = 0f,
    val noise: Float = 0f,
    val vignette: Float = 0f,
    val selectedFilter: String? = null
) {
    fun hasAnyAdjustment(): Boolean {
        // Uses exact comparison, so a slider at 0.001 or any selected filter counts as an
        // adjustment.
        return brightness != 0f || contrast != 0f || saturation != 0f ||
               temperature != 0f || tint != 0f || exposure != 0f ||
               highlights != 0f || shadows != 0f || sharpness != 0f ||
               noise != 0f || vignette != 0f || selectedFilter != null
    }

    /**
     * Returns a fresh default instance and leaves this one unchanged.
     */
    fun reset(): AdjustParameters = AdjustParameters()
}
