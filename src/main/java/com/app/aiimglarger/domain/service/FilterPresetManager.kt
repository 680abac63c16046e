/*
 * Holds a fixed list of filter presets, each a set of adjustment values with a category, and
 * merges a chosen preset into the current adjustment values. The categories offered are ALL plus
 * those that some preset uses. Category lookups compare enum names as strings, so ALL's name
 * returns the whole list. A merge scales the preset values first and then adds them to the base,
 * clamping each sum.
 */
package com.app.aiimglarger.domain.service

import android.content.Context
import com.app.aiimglarger.data.model.FilterCategory
import com.app.aiimglarger.data.model.FilterPreset
import com.app.aiimglarger.data.model.ImageAdjustParameters
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The filter presets, by category, and their application onto adjustment values. */
@Singleton
class FilterPresetManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Callers get the presets in this order. Only the two MONO presets set defaultIntensity, both
     * to 1.
     */
    private val presets = listOf(
        FilterPreset("vivid", "Vivid", FilterCategory.LANDSCAPE, ImageAdjustParameters(contrast = 0.2f, saturation = 0.4f, vibrance = 0.3f, clarity = 0.3f)),
        FilterPreset("warm", "Warm", FilterCategory.PORTRAIT, ImageAdjustParameters(exposure = 0.1f, temperature = 0.5f, shadows = 0.2f, saturation = 0.1f)),
        FilterPreset("soft", "Soft", FilterCategory.PORTRAIT, ImageAdjustParameters(highlights = -0.2f, shadows = 0.3f, noiseReduction = 0.5f, fade = 0.2f)),
        FilterPreset("cool", "Cool", FilterCategory.LANDSCAPE, ImageAdjustParameters(temperature = -0.5f, tint = -0.1f, dehaze = 0.3f)),
        FilterPreset("matte", "Matte", FilterCategory.FILM, ImageAdjustParameters(contrast = -0.2f, fade = 0.6f, saturation = -0.2f, vignette = 0.3f)),
        FilterPreset("retro", "Retro", FilterCategory.FILM, ImageAdjustParameters(temperature = 0.3f, hueShift = 0.05f, fade = 0.4f, vignette = 0.5f)),
        FilterPreset("mono", "B&W", FilterCategory.MONO, ImageAdjustParameters(saturation = -1f, contrast = 0.2f), defaultIntensity = 1f),
        FilterPreset("noir", "Noir", FilterCategory.MONO, ImageAdjustParameters(saturation = -1f, contrast = 0.5f, blacks = -0.3f, vignette = 0.6f), defaultIntensity = 1f)
    )

    /** ALL first, then the categories that have presets. */
    fun getAvailableCategories(): List<FilterCategory> =
        listOf(FilterCategory.ALL) + FilterCategory.entries.filter { c -> presets.any { it.category == c } }

    /**
     * Returns the same list object on every call.
     */
    fun getPresets(): List<FilterPreset> = presets

    /** The presets of the category named [category]; ALL gives every preset. */
    fun getPresets(category: String): List<FilterPreset> =
        if (category == FilterCategory.ALL.name) presets else presets.filter { it.category.name == category }

    /** [base] with the preset's values, scaled by [intensity], added on; each value kept within -1..1. */
    fun applyPreset(preset: FilterPreset, intensity: Float, base: ImageAdjustParameters): ImageAdjustParameters {
        // The preset's values go through scaleBy with intensity before they are added.
        val p = preset.parameters.scaleBy(intensity)
        // Base contrast 0.9 plus a preset's 0.2 gives 1.0, and -0.7 plus -0.5 gives -1. Merging
        // the same preset twice adds it twice.
        fun add(a: Float, b: Float) = (a + b).coerceIn(-1f, 1f)
        // Every field is named here, so a field added to ImageAdjustParameters but not listed
        // would carry neither the base value nor the preset value.
        return ImageAdjustParameters(
            exposure = add(base.exposure, p.exposure),
            contrast = add(base.contrast, p.contrast),
            highlights = add(base.highlights, p.highlights),
            shadows = add(base.shadows, p.shadows),
            blacks = add(base.blacks, p.blacks),
            whites = add(base.whites, p.whites),
            temperature = add(base.temperature, p.temperature),
            tint = add(base.tint, p.tint),
            saturation = add(base.saturation, p.saturation),
            vibrance = add(base.vibrance, p.vibrance),
            hueShift = add(base.hueShift, p.hueShift),
            sharpen = add(base.sharpen, p.sharpen),
            clarity = add(base.clarity, p.clarity),
            fade = add(base.fade, p.fade),
            vignette = add(base.vignette, p.vignette),
            noiseReduction = add(base.noiseReduction, p.noiseReduction),
            dehaze = add(base.dehaze, p.dehaze)
        )
    }
}
