/*
 * Renders one beauty feature's tip line and strength slider, keeping a local slider value that
 * starts from that feature's field in the passed parameters. Drags update the local value and
 * report it through onChange, while finishing a drag or pressing reset launches the view model's
 * performAction in the given scope. Each new parameters value is pushed to the view model as
 * preview parameters, and a reset clears them again. Press changes on the slider set the view
 * model's comparing flag.
 */
package com.app.aiimglarger.presentation.beauty

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.aiimglarger.data.model.BeautyParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun BeautyFeatureControls(
    feature: BeautyFeature,
    parameters: BeautyParameters,
    onChange: (Float) -> Unit,
    onReset: () -> Unit,
    scope: CoroutineScope,
    modifier: Modifier,
    viewModel: BeautyViewModel,
    strength: Float = when (feature) {
        // The default strength reads the parameters field that matches the feature. The when
        // covers all six entries, so adding a feature needs a new branch here.
        BeautyFeature.MAGIC_RETOUCH -> parameters.magicRetouch
        BeautyFeature.EYE_ENHANCEMENT -> parameters.eyeEnhancement
        BeautyFeature.BROW_ENHANCEMENT -> parameters.browEnhancement
        BeautyFeature.FACE_SHAPE -> parameters.faceShape
        BeautyFeature.EYE_SIZE -> parameters.eyeSize
        BeautyFeature.LIP_ENHANCEMENT -> parameters.lipEnhancement
    },
    tip: String = when (feature) {
        // Tip texts are fixed English strings rather than resources, chosen per feature in the
        // same way.
        BeautyFeature.MAGIC_RETOUCH -> "Smoothes skin and reduces blemishes"
        BeautyFeature.EYE_ENHANCEMENT -> "Enhances brightness and clarity of eyes"
        BeautyFeature.BROW_ENHANCEMENT -> "Defines and sharpens eyebrows"
        BeautyFeature.FACE_SHAPE -> "Slims and reshapes facial contours"
        BeautyFeature.EYE_SIZE -> "Enlarges eyes for a wider look"
        BeautyFeature.LIP_ENHANCEMENT -> "Boosts saturation and volume of lips"
    },
) {
    // Keyed on feature, strength and parameters, so switching feature or receiving new parameters
    // reseeds the slider from the stored strength and drops any local drag value.
    var value by remember(feature, strength, parameters) {
        mutableFloatStateOf(strength)
    }
    // Preview parameters are reassigned each time a new parameters value arrives. onDispose does
    // nothing, so leaving the composition keeps the last preview in place.
    DisposableEffect(parameters) {
        viewModel.previewParameters = parameters
        onDispose {
        }
    }
    Column(
        modifier = modifier.navigationBarsPadding(),
    ) {
        Text(
            text = tip,
            fontSize = 13.sp,
            color = Color.Gray,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp)
                .semantics { testTag = "BeautyHelper_Tip" },
        )
        // The slider spans 0 to 100 and counts as default only when the value equals the feature's
        // reset strength of 0.
        BeautyValueSlider(
            label = stringResource(feature.stringResId),
            value = value,
            range = 0f..100f,
            onValueChange = { newValue ->
                value = newValue
                onChange(newValue)
            },
            onValueChangeFinished = {
                scope.launch {
                    // Runs once per finished drag rather than on every change.
                    viewModel.performAction()
                }
            },
            isDefault = value == feature.defaultStrength(),
            onReset = {
                val defaultStrength = feature.defaultStrength()
                value = defaultStrength
                onChange(defaultStrength)
                onReset()
                viewModel.previewParameters = null
                scope.launch {
                    // Runs after the value is set to 0 and the preview parameters are cleared.
                    viewModel.performAction()
                }
            },
            isPressed = false,
            onPressChanged = { isPressed ->
                viewModel.isComparing = isPressed
            },
        )
    }
}
