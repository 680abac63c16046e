/*
 * A versioned list of LUT items plus named value ranges, each held as a float list.
 */
package com.app.aiimglarger.data.model

data class LUTCollection(
    val version: Int,
    val description: String,
    val valueRanges: Map<String, List<Float>>,
    val luts: List<LUTItem>
)
