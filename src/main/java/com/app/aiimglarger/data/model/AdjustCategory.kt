package com.app.aiimglarger.data.model

/** The adjust screen's panels; LIGHT, COLOR and DETAIL hold the sliders that can be reset. */
enum class AdjustCategory {
    /**
     * Order here sets ordinal and entries order. Reordering changes both.
     */
    LIGHT,
    COLOR,
    DETAIL,
    PRESET,
    LUT
}
