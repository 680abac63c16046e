/*
 * Pairs a chosen LUTItem with an intensity that defaults to 0.8.
 */
package com.app.aiimglarger.data.model

data class SelectedLUT(
    val lut: LUTItem,
    val intensity: Float = 0.8f
)
