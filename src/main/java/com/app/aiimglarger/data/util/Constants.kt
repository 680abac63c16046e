package com.app.aiimglarger.data.util

/**
 * Example: a 4000x3000 image gets a live preview of at most 1024x768.
 */
object Constants {
    /** Longest side of the bitmap that live adjustments are rendered on. */
    const val LIVE_PREVIEW_MAX_SIZE = 1024
}
