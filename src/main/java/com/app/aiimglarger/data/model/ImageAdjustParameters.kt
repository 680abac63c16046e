/*
 * Holds seventeen adjustment values, all defaulting to zero, which the has* checks treat as
 * unadjusted. The checks split the values into light, color and detail groups, and scaleBy returns
 * a copy with every value multiplied by one factor.
 */
package com.app.aiimglarger.data.model

data class ImageAdjustParameters(
    var exposure: Float = 0f,
    var contrast: Float = 0f,
    var highlights: Float = 0f,
    var shadows: Float = 0f,
    var blacks: Float = 0f,
    var whites: Float = 0f,
    var temperature: Float = 0f,
    var tint: Float = 0f,
    var saturation: Float = 0f,
    var vibrance: Float = 0f,
    var hueShift: Float = 0f,
    var sharpen: Float = 0f,
    var clarity: Float = 0f,
    var fade: Float = 0f,
    var vignette: Float = 0f,
    var noiseReduction: Float = 0f,
    var dehaze: Float = 0f
) {
    /**
     * True as soon as any of the three groups reports a nonzero value; together the groups cover
     * all seventeen fields.
     */
    fun hasAnyAdjustments(): Boolean {
        return hasLightAdjustments() || hasColorAdjustments() || hasDetailAdjustments()
    }

    fun hasLightAdjustments(): Boolean {
        return exposure != 0f || contrast != 0f || highlights != 0f || shadows != 0f ||
                blacks != 0f || whites != 0f
    }

    fun hasColorAdjustments(): Boolean {
        return temperature != 0f || tint != 0f || saturation != 0f || vibrance != 0f ||
                hueShift != 0f
    }

    fun hasDetailAdjustments(): Boolean {
        return sharpen != 0f || clarity != 0f || fade != 0f || vignette != 0f ||
                noiseReduction != 0f || dehaze != 0f
    }

    /**
     * Ignores the current values and returns a fresh all-zero instance, leaving the receiver
     * unchanged.
     */
    fun reset(): ImageAdjustParameters {
        return ImageAdjustParameters()
    }

    /**
     * Builds a new copy with every field multiplied by intensity, so exposure 0.8 at intensity 0.5
     * becomes 0.4, and intensity 0 yields all zeros.
     */
    fun scaleBy(intensity: Float): ImageAdjustParameters {
        return copy(
            exposure = exposure * intensity,
            contrast = contrast * intensity,
            highlights = highlights * intensity,
            shadows = shadows * intensity,
            blacks = blacks * intensity,
            whites = whites * intensity,
            temperature = temperature * intensity,
            tint = tint * intensity,
            saturation = saturation * intensity,
            vibrance = vibrance * intensity,
            hueShift = hueShift * intensity,
            sharpen = sharpen * intensity,
            clarity = clarity * intensity,
            fade = fade * intensity,
            vignette = vignette * intensity,
            noiseReduction = noiseReduction * intensity,
            dehaze = dehaze * intensity
        )
    }
}
