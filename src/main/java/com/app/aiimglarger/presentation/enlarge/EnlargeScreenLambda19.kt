package com.app.aiimglarger.presentation.enlarge

import android.graphics.Bitmap
import androidx.compose.runtime.Composer
import com.app.aiimglarger.data.model.EnlargerOptions
import com.app.aiimglarger.data.model.ScaleOption

/**
 * Holds every argument of enlargeScreenContent so the composable can be re-invoked later with only
 * a Composer and an Int supplied.
 */
class EnlargeScreenLambda19(
    val int0: Int,
    val int1: Int,
    val int2: Int,
    val int3: Int,
    val scaleOption: ScaleOption,
    val enlargerOptions: EnlargerOptions,
    val onChange: (Any?) -> Any?,
    val flag0: Boolean,
    val flag1: Boolean,
    val bitmap: Bitmap,
    val scale: Float,
    val label: String,
    val onClick0: () -> Any?,
    val onClick1: () -> Any?,
    val onClick2: () -> Any?,
    val threshold: Float,
    val flag2: Boolean,
    val flag3: Boolean,
    val flag4: Boolean,
    val int4: Int,
    val int5: Int,
    val int6: Int,
) : (Any?, Any?) -> Any? {
    /**
     * p1 must be a Composer and p2 an Int; any other type throws ClassCastException on the cast.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = enlargeScreenContent(
        int0,
        int1,
        int2,
        int3,
        scaleOption,
        enlargerOptions,
        onChange,
        flag0,
        flag1,
        bitmap,
        scale,
        label,
        onClick0,
        onClick1,
        onClick2,
        threshold,
        flag2,
        flag3,
        flag4,
        int4,
        int5,
        int6,
        p1 as Composer,
        p2 as Int,
    )
}
