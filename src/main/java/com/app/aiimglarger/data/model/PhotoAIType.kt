/*
 * Lists the photo AI tools, each with a display title, a serial number and an icon name, and finds
 * a tool by its exact title.
 */
package com.app.aiimglarger.data.model

/**
 * Photo AI types. Each has a title, a serial number and an icon name.
 */
enum class PhotoAIType(val titleText: String, val serialNumber: Int) {
    ENLARGER("Enlarger", 0),
    BATCH_UPSCALE("Batch Upscale", 14),
    UPSCALE("Upscale", 13),
    RETOUCH("Retouch", 3),
    ENHANCE("Adjust", 2),
    SHARPEN("Sharpness", 1),
    /**
     * FILTER and ENHANCE both use serial number 2.
     */
    FILTER("Filter", 2),
    ALL("All", -100);

    val imageName: String
        get() = when (this) {
            ENLARGER -> "icons_enlarger_32"
            BATCH_UPSCALE, UPSCALE -> "icons_upscale_4k_32"
            RETOUCH -> "icons_retouch_32"
            ENHANCE -> "icons_enhancer_32"
            SHARPEN -> "icons_sharpen_32"
            FILTER -> "icons_sharpen_32"
            ALL -> ""
        }

    companion object {
        /**
         * Matching is exact and case-sensitive, and text that matches no title gives null; for
         * example "Adjust" gives ENHANCE but "adjust" gives null.
         */
        fun fromTitleText(text: String): PhotoAIType? = entries.find { it.titleText == text }
    }
}
