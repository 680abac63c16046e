/*
 * Lists the six beauty adjustments, each pairing a label string resource with an icon drawable,
 * and gives every one a reset strength of zero.
 */
package com.app.aiimglarger.presentation.beauty

import com.app.aiimglarger.R

enum class BeautyFeature(val stringResId: Int, val iconRes: Int) {
    MAGIC_RETOUCH(
        R.string.beauty_feature_magic,
        R.drawable.icons_magic
    ),
    EYE_ENHANCEMENT(
        R.string.beauty_feature_eyes,
        R.drawable.icons_eyes
    ),
    BROW_ENHANCEMENT(
        R.string.beauty_feature_brows,
        R.drawable.icons_brows
    ),
    FACE_SHAPE(
        R.string.beauty_feature_face,
        R.drawable.icons_face
    ),
    EYE_SIZE(
        R.string.beauty_feature_eye_size,
        R.drawable.icons_eye_size
    ),
    LIP_ENHANCEMENT(
        R.string.beauty_feature_lips,
        R.drawable.icons_lips
    );



    /** The strength a reset returns to: off. */
    fun defaultStrength(): Float = 0f

    companion object {
        /**
         * Returns the entries as a list in declaration order, starting with MAGIC_RETOUCH.
         */
        fun allCases() = entries.toList()
    }
}
