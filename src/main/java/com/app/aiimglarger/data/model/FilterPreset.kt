package com.app.aiimglarger.data.model

/** Groups of filter presets; ALL shows every preset. */
enum class FilterCategory(val displayName: String) {
    /**
     * ALL selects every preset, so choosing it applies no category filter.
     */
    ALL("All"),
    PORTRAIT("Portrait"),
    LANDSCAPE("Landscape"),
    FILM("Film"),
    MONO("Mono")
}

/** A filter preset: a set of adjustment values applied together, scaled by its intensity. */
data class FilterPreset(
    val id: String,
    val name: String,
    val category: FilterCategory,
    val parameters: ImageAdjustParameters,
    val defaultIntensity: Float = 0.7f
)
