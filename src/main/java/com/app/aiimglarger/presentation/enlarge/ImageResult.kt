/*
 * Pairs a displayable bitmap with the image's real pixel width and height.
 */
package com.app.aiimglarger.presentation.enlarge

import android.graphics.Bitmap

data class ImageResult(val bitmap: Bitmap?, val realW: Int, val realH: Int)
