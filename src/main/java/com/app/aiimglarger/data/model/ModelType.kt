package com.app.aiimglarger.data.model

import com.app.aiimglarger.R

/**
 * Offline vs online processing.
 * [labelRes] is the string resource of the Online/Offline label.
 */
enum class ModelType(
    @androidx.annotation.StringRes val labelRes: Int
) {
    /**
     * Entry order gives ordinal values, so reordering changes any ordinal-based comparisons.
     */
    OFFLINE(R.string.model_type_offline),
    ONLINE(R.string.model_type_online)
}
