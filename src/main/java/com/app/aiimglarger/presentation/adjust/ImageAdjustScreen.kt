package com.app.aiimglarger.presentation.adjust

import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Slider
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.AdjustCategory
import com.app.aiimglarger.data.model.AdjustFeature
import com.app.aiimglarger.data.model.FilterPreset
import com.app.aiimglarger.data.model.ImageAdjustParameters
import com.app.aiimglarger.data.model.ImageAdjustState
import com.app.aiimglarger.data.model.LUTItem
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.presentation.components.NoCreditsAlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** One slider of the LIGHT, COLOR and DETAIL panels. */
private class AdjustSlider(
    val label: String,
    val min: Float,
    val get: (ImageAdjustParameters) -> Float,
    val set: (ImageAdjustParameters, Float) -> ImageAdjustParameters
)

private val SLIDERS: Map<AdjustFeature, List<AdjustSlider>> = mapOf(
    AdjustFeature.LIGHT to listOf(
        AdjustSlider("Exposure", -1f, { it.exposure }, { p, v -> p.copy(exposure = v) }),
        AdjustSlider("Contrast", -1f, { it.contrast }, { p, v -> p.copy(contrast = v) }),
        AdjustSlider("Highlights", -1f, { it.highlights }, { p, v -> p.copy(highlights = v) }),
        AdjustSlider("Shadows", -1f, { it.shadows }, { p, v -> p.copy(shadows = v) }),
        AdjustSlider("Blacks", -1f, { it.blacks }, { p, v -> p.copy(blacks = v) }),
        AdjustSlider("Whites", -1f, { it.whites }, { p, v -> p.copy(whites = v) })
    ),
    AdjustFeature.COLOR to listOf(
        AdjustSlider("Temperature", -1f, { it.temperature }, { p, v -> p.copy(temperature = v) }),
        AdjustSlider("Tint", -1f, { it.tint }, { p, v -> p.copy(tint = v) }),
        AdjustSlider("Saturation", -1f, { it.saturation }, { p, v -> p.copy(saturation = v) }),
        AdjustSlider("Vibrance", -1f, { it.vibrance }, { p, v -> p.copy(vibrance = v) }),
        AdjustSlider("Hue", -1f, { it.hueShift }, { p, v -> p.copy(hueShift = v) })
    ),
    AdjustFeature.DETAIL to listOf(
        AdjustSlider("Sharpen", 0f, { it.sharpen }, { p, v -> p.copy(sharpen = v) }),
        AdjustSlider("Clarity", -1f, { it.clarity }, { p, v -> p.copy(clarity = v) }),
        AdjustSlider("Fade", 0f, { it.fade }, { p, v -> p.copy(fade = v) }),
        AdjustSlider("Vignette", 0f, { it.vignette }, { p, v -> p.copy(vignette = v) }),
        AdjustSlider("Noise Reduction", 0f, { it.noiseReduction }, { p, v -> p.copy(noiseReduction = v) }),
        AdjustSlider("Dehaze", -1f, { it.dehaze }, { p, v -> p.copy(dehaze = v) })
    )
)

private fun AdjustFeature.category(): AdjustCategory? = when (this) {
    AdjustFeature.LIGHT -> AdjustCategory.LIGHT
    AdjustFeature.COLOR -> AdjustCategory.COLOR
    AdjustFeature.DETAIL -> AdjustCategory.DETAIL
    AdjustFeature.PRESET -> AdjustCategory.PRESET
    AdjustFeature.LUT -> AdjustCategory.LUT
    AdjustFeature.MAGIC_SHARP -> null
}

/**
 * Adjust and filter one photo: light, colour and detail sliders, LUTs, presets, and the online
 * Magic enhancement; hold the image to see the original; save to the gallery.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun ImageAdjustScreen(
    selectedUri: Uri?,
    adjustFeature: AdjustFeature?,
    onBack: () -> Unit,
    onNavigateToPurchase: () -> Unit,
    viewModel: ImageAdjustViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state by viewModel.state.collectAsState()
    val preview by viewModel.previewImage.collectAsState()
    val compareOriginal by viewModel.compareOriginalImage.collectAsState()
    val showCompare by viewModel.showCompare.collectAsState()
    val parameters by viewModel.parameters.collectAsState()
    val selectedLut by viewModel.selectedLUT.collectAsState()
    val selectedPreset by viewModel.selectedPreset.collectAsState()
    val lutIntensity by viewModel.currentLUTIntensity.collectAsState()
    val presetIntensity by viewModel.currentPresetIntensity.collectAsState()
    val progress by viewModel.processingProgress.collectAsState()
    val modelType by viewModel.modelType.collectAsState()
    val showNoCredits by viewModel.showNoCreditsDialog.collectAsState()
    var feature by remember { mutableStateOf(adjustFeature ?: AdjustFeature.LIGHT) }
    var showLeave by remember { mutableStateOf(false) }
    var showDiscard by remember { mutableStateOf(false) }
    var showReset by remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    val toastMessage = remember { mutableStateOf("") }
    val showToast = remember { mutableStateOf(false) }
    val savedText = stringResource(R.string.label_image_saved_to_photos)
    val failedText = stringResource(R.string.label_failed_save_image)

    LaunchedEffect(selectedUri) { viewModel.loadImage(selectedUri) }
    LaunchedEffect(feature) { viewModel.selectCategory(feature.category()) }
    LaunchedEffect(showToast.value) {
        if (showToast.value) {
            Toast.makeText(context, toastMessage.value, Toast.LENGTH_SHORT).show()
            showToast.value = false
        }
    }
    val onlineRunning = state is ImageAdjustState.Processing && modelType == ModelType.ONLINE
    val edited = parameters.hasAnyAdjustments() || selectedLut != null || selectedPreset != null
    val leave = {
        when {
            onlineRunning -> showLeave = true
            edited -> showDiscard = true
            else -> onBack()
        }
    }
    BackHandler(onBack = leave)

    Column(Modifier.fillMaxSize().background(Color(0xFF121212))) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = leave, content = ComposableSingletons.backIcon)
            Box(Modifier.weight(1f))
            IconButton(onClick = { showReset = true }, content = ComposableSingletons.restartIcon)
            IconButton(onClick = { viewModel.toggleCompare() }, content = ComposableSingletons.compareIcon)
            Button(
                onClick = {
                    isSaving.value = true
                    scope.launch {
                        if (viewModel.canProcess()) {
                            saveImageAndNotify(viewModel, savedText, failedText, isSaving, toastMessage, showToast)
                        } else {
                            isSaving.value = false
                            viewModel.setShowNoCreditsDialog(true)
                        }
                    }
                },
                enabled = !isSaving.value && preview != null,
                content = ComposableSingletons.saveButtonText
            )
        }
        Box(Modifier.fillMaxWidth().weight(1f).pointerInput(viewModel, CompareTapHandler(viewModel)), contentAlignment = Alignment.Center) {
            val shown = if (showCompare) compareOriginal else preview
            if (shown != null && !shown.isRecycled) {
                Image(shown.asImageBitmap(), contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
            }
            if (state is ImageAdjustState.Processing) {
                // While processing, touches on the image are taken and do nothing.
                Box(Modifier.fillMaxSize().pointerInput(Unit, ProcessingImagePointerHandler), contentAlignment = Alignment.Center) {
                    if (modelType == ModelType.ONLINE) {
                        LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().padding(24.dp))
                    } else {
                        CircularProgressIndicator()
                    }
                }
            }
            (state as? ImageAdjustState.Error)?.let { Text(it.message, color = Color(0xFFFF6B6B), modifier = Modifier.align(Alignment.BottomCenter)) }
        }
        ScrollableTabRow(selectedTabIndex = AdjustFeature.getAll().indexOf(feature), containerColor = Color(0xFF1C1C1E), edgePadding = 0.dp) {
            AdjustFeature.getAll().forEach { item ->
                Tab(selected = item == feature, onClick = { feature = item }, text = { Text(stringResource(item.stringResId)) })
            }
        }
        Box(Modifier.fillMaxWidth().padding(12.dp)) {
            (AdjustFeaturePanelLambda(
                feature, parameters,
                { update -> viewModel.updateParameter(update as (ImageAdjustParameters) -> ImageAdjustParameters) },
                { feature.category()?.let { viewModel.resetCategory(it) } },
                { lut -> viewModel.applyLUT(lut as LUTItem) },
                { preset -> viewModel.applyPreset(preset as FilterPreset) },
                scope, Modifier.fillMaxWidth(), viewModel,
                if (feature == AdjustFeature.LUT) lutIntensity else presetIntensity,
                feature.name, 0, 0, 0, 0
            ) as @Composable () -> Unit)()
            if (state is ImageAdjustState.Processing) {
                Box(Modifier.matchParentSize().pointerInput(Unit, ProcessingPanelPointerHandler))
            }
        }
    }

    if (showNoCredits) {
        NoCreditsAlertDialog(onDismiss = { viewModel.setShowNoCreditsDialog(false) }, onUpgrade = onNavigateToPurchase)
    }
    if (showLeave) {
        AlertDialog(
            onDismissRequest = { showLeave = false },
            confirmButton = { TextButton(onClick = { showLeave = false; viewModel.leaveOnlineProcessing(); onBack() }, content = ComposableSingletons.goToHistoryButtonText) },
            dismissButton = { TextButton(onClick = { showLeave = false }, content = ComposableSingletons.stayHereButtonText) },
            title = ComposableSingletons.leavePageTitle,
            text = ComposableSingletons.leavePageMessage,
            containerColor = Color(0xFF1C1C1E)
        )
    }
    if (showDiscard) {
        AlertDialog(
            onDismissRequest = { showDiscard = false },
            confirmButton = { TextButton(onClick = { showDiscard = false; onBack() }, content = ComposableSingletons.discardButtonText) },
            dismissButton = { TextButton(onClick = { showDiscard = false }, content = ComposableSingletons.cancelButtonText) },
            title = ComposableSingletons.discardChangesTitle,
            text = ComposableSingletons.discardChangesMessage,
            containerColor = Color(0xFF1C1C1E)
        )
    }
    if (showReset) {
        AlertDialog(
            onDismissRequest = { showReset = false },
            confirmButton = { TextButton(onClick = { showReset = false; viewModel.resetAll() }, content = ComposableSingletons.resetButtonText) },
            dismissButton = { TextButton(onClick = { showReset = false }, content = ComposableSingletons.cancelResetButtonText) },
            title = ComposableSingletons.resetAllChangesTitle,
            text = ComposableSingletons.resetAllChangesMessage,
            containerColor = Color(0xFF1C1C1E)
        )
    }
}

/**
 * The panel of one feature that [AdjustFeaturePanelLambda] forwards to with
 * its composer: sliders, the LUT or preset grid with the intensity slider, or Magic.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun adjustFeaturePanel(
    feature: AdjustFeature,
    parameters: ImageAdjustParameters,
    onParameterChange: (Any?) -> Unit,
    onReset: () -> Unit,
    onLutSelected: (Any?) -> Unit,
    onPresetSelected: (Any?) -> Unit,
    scope: CoroutineScope,
    modifier: Modifier,
    viewModel: ImageAdjustViewModel,
    intensity: Float,
    label: String,
    changed: Int,
    changed1: Int,
    changed2: Int,
    changed3: Int,
    composer: Composer,
    changedFlags: Int
): Any? {
    val content: @Composable () -> Unit = {
        Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            when (feature) {
                AdjustFeature.LIGHT, AdjustFeature.COLOR, AdjustFeature.DETAIL -> {
                    SLIDERS.getValue(feature).forEach { slider ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(slider.label, color = Color.White, fontSize = 13.sp, modifier = Modifier.weight(0.35f))
                            Slider(
                                value = slider.get(parameters),
                                onValueChange = { v -> onParameterChange({ p: ImageAdjustParameters -> slider.set(p, v) }) },
                                valueRange = slider.min..1f,
                                thumb = ComposableSingletons.sliderThumb,
                                modifier = Modifier.weight(0.65f)
                            )
                        }
                    }
                    TextButton(onClick = onReset) { Text(stringResource(R.string.btn_reset), color = Color.White) }
                }
                AdjustFeature.LUT -> {
                    val selected by viewModel.selectedLUT.collectAsState()
                    val showIntensity by viewModel.showLUTIntensity.collectAsState()
                    val version by viewModel.thumbnailVersion.collectAsState()
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(viewModel.getAllLUTs()) { lut ->
                            val thumbnail = remember(lut.id, version) { mutableStateOf<Bitmap?>(null) }
                            val loading = remember(lut.id, version) { mutableStateOf(true) }
                            LaunchedEffect(lut.id, version) { refreshLutThumbnail(viewModel, lut, thumbnail, loading) }
                            FilterTile(lut.name, thumbnail.value, selected?.id == lut.id) { onLutSelected(lut) }
                        }
                    }
                    if (showIntensity) {
                        Slider(value = intensity, onValueChange = { viewModel.updateLUTIntensity(it) }, thumb = ComposableSingletons.sliderThumbElevated)
                    }
                }
                AdjustFeature.PRESET -> {
                    val selected by viewModel.selectedPreset.collectAsState()
                    val category by viewModel.selectedPresetCategory.collectAsState()
                    val showIntensity by viewModel.showPresetIntensity.collectAsState()
                    val version by viewModel.thumbnailVersion.collectAsState()
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(viewModel.getAvailablePresetCategories()) { c ->
                            FilterChip(selected = c == category, onClick = { viewModel.updatePresetCategory(c) }, label = { Text(c.displayName) })
                        }
                    }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(viewModel.getPresetsByCategory(category.name)) { preset ->
                            val thumbnail = remember(preset.id, version) { mutableStateOf<Bitmap?>(null) }
                            val loading = remember(preset.id, version) { mutableStateOf(true) }
                            LaunchedEffect(preset.id, version) { refreshPresetThumbnail(viewModel, preset, thumbnail, loading) }
                            FilterTile(preset.name, thumbnail.value, selected?.id == preset.id) { onPresetSelected(preset) }
                        }
                    }
                    if (showIntensity) {
                        Slider(value = intensity, onValueChange = { viewModel.updatePresetIntensity(it) }, thumb = ComposableSingletons.sliderThumbElevated)
                    }
                }
                AdjustFeature.MAGIC_SHARP -> {
                    Button(onClick = { scope.launch { checkCreditsAndApply(viewModel) } }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.adjust_feature_magic))
                    }
                }
            }
        }
    }
    // Compiled, a composable lambda is a ComposableLambda that takes the composer explicitly.
    (content as ComposableLambda).invoke(composer, changedFlags)
    return Unit
}

@Composable
private fun FilterTile(name: String, thumbnail: Bitmap?, selected: Boolean, onClick: () -> Unit) {
    Column(
        Modifier.clip(RoundedCornerShape(8.dp)).background(if (selected) Color(0xFF3478F6) else Color(0xFF2C2C2E))
            .clickable(onClick = onClick).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(Modifier.size(56.dp).clip(RoundedCornerShape(6.dp)).background(Color(0xFF3A3A3C))) {
            if (thumbnail != null && !thumbnail.isRecycled) {
                Image(thumbnail.asImageBitmap(), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            }
        }
        Text(name, color = Color.White, fontSize = 12.sp)
    }
}
