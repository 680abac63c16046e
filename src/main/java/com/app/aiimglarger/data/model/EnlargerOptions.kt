package com.app.aiimglarger.data.model

/**
 * The enlarge screen's choices: offline or online model and the scale.
 */
data class EnlargerOptions(
    val modelType: ModelType = ModelType.OFFLINE,
    val scaleMultiple: ScaleOption = ScaleOption.SCALE_2X
) {
    /** The output size for an input of [width] x [height]. */
    fun calculateResultResolution(width: Int, height: Int): ImageSize =
        ImageSize(width * scaleMultiple.multiplier, height * scaleMultiple.multiplier)
}
