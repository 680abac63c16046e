/*
 * Lists the adjustment tools, each pairing a label string resource with an icon name; declaration
 * order sets the order that getAll returns.
 */
package com.app.aiimglarger.data.model

import com.app.aiimglarger.R

enum class AdjustFeature(
    val stringResId: Int,
    val icon: String
) {
    MAGIC_SHARP(R.string.adjust_feature_magic, "icons-magic"),
    PRESET(R.string.adjust_feature_preset, "icons-present"),
    LUT(R.string.adjust_feature_lut, "icons-lut"),
    LIGHT(R.string.adjust_feature_light, "icons-light"),
    COLOR(R.string.adjust_feature_color, "icons-color"),
    DETAIL(R.string.adjust_feature_detail, "icons-detail");

    companion object {
        /**
         * Builds a new list on each call.
         */
        fun getAll(): List<AdjustFeature> = values().toList()
    }
}
