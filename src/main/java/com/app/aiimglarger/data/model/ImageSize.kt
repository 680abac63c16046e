/*
 * Pixel dimensions, with megapixels derived as width times height over one million.
 */
package com.app.aiimglarger.data.model

data class ImageSize(
    val width: Int,
    val height: Int
) {
    val megapixels: Float
        get() = (width * height) / 1_000_000f
}
