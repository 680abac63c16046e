/*
 * Stores every argument for adjustFeaturePanel so the call can be made later as a function of a
 * Composer and an Int. The values are kept unchanged, and invoke passes them back in the same
 * order.
 */
package com.app.aiimglarger.presentation.adjust

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.app.aiimglarger.data.model.AdjustFeature
import com.app.aiimglarger.data.model.ImageAdjustParameters
import kotlinx.coroutines.CoroutineScope

class AdjustFeaturePanelLambda(
    val feature: AdjustFeature,
    val parameters: ImageAdjustParameters,
    val onParameterChange: (Any?) -> Unit,
    val onReset: () -> Unit,
    val onLutSelected: (Any?) -> Unit,
    val onPresetSelected: (Any?) -> Unit,
    val scope: CoroutineScope,
    val modifier: Modifier,
    val viewModel: ImageAdjustViewModel,
    val intensity: Float,
    val label: String,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val changed3: Int
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, changedFlags: Int): Any? {
        // Arguments are positional, so their order must match adjustFeaturePanel's parameters. The
        // composer and the caller's changedFlags come after the four stored changed values.
        return adjustFeaturePanel(feature, parameters, onParameterChange, onReset, onLutSelected, onPresetSelected, scope, modifier, viewModel, intensity, label, changed, changed1, changed2, changed3, composer, changedFlags)
    }
}
