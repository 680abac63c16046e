/*
 * Pairs a chosen filter preset with an intensity that defaults to 0.7.
 */
package com.app.aiimglarger.data.model

data class SelectedFilter(
    val preset: FilterPreset,
    val intensity: Float = 0.7f
)
