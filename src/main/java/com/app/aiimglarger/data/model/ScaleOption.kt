package com.app.aiimglarger.data.model

/**
 * Upscale factor options: 2x, 4x, 8x.
 */
enum class ScaleOption(
    val multiplier: Int,
    val displayName: String,
    val rawValue: Int
) {
    SCALE_2X(2, "2x", 2),
    SCALE_4X(4, "4x", 4),
    SCALE_8X(8, "8x", 8);

    /**
     * Same value as multiplier, as a Float, e.g. SCALE_4X gives 4.0.
     */
    val scale: Float
        get() = multiplier.toFloat()
}
