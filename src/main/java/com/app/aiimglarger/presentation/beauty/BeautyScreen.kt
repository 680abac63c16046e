/*
 * Builds the beauty retouch screen from BeautyViewModel's flows. It loads the selected image,
 * shows the retouched preview or, while comparing, the unretouched original, and lays a progress
 * overlay on top while the state is Processing. A row of feature chips picks which strength the
 * controls below edit, and every change goes through updateStrength. Save first asks canProcess
 * and only then calls saveBeautyImage; the magic retouch button hands off to
 * applyBeautyIfCredited. The system back and the top-bar back icon share one leave decision that
 * may open the History or discard dialog, and toasts are raised by writing two shared states that
 * an effect then shows.
 */
package com.app.aiimglarger.presentation.beauty

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.BeautyState
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.presentation.components.NoCreditsAlertDialog
import com.app.aiimglarger.presentation.navigation.Screen
import kotlinx.coroutines.launch

/**
 * Beauty retouch: pick a feature, set its strength (rendered offline), or run magic retouch
 * online; hold the image to see the original; save to the gallery.
 */
@Composable
fun BeautyScreen(
    selectedUri: Uri?,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
    onNavigateToPurchase: () -> Unit,
    viewModel: BeautyViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state by viewModel.state.collectAsState()
    val original by viewModel.originalImage.collectAsState()
    val preview by viewModel.previewImage.collectAsState()
    val parameters by viewModel.parameters.collectAsState()
    val progress by viewModel.processingProgress.collectAsState()
    // Starts on MAGIC_RETOUCH, so the online magic retouch button below is visible when the screen
    // first opens.
    var feature by remember { mutableStateOf(BeautyFeature.MAGIC_RETOUCH) }
    var showLeave by remember { mutableStateOf(false) }
    var showDiscard by remember { mutableStateOf(false) }
    var showReset by remember { mutableStateOf(false) }
    // These three are kept as MutableState objects rather than delegated vars so they can be
    // handed to saveBeautyImage, which receives the states themselves and not their current
    // values.
    val isSaving = remember { mutableStateOf(false) }
    val toastMessage = remember { mutableStateOf("") }
    val showToast = remember { mutableStateOf(false) }

    // Keyed on selectedUri, so the image is loaded again only when the uri changes; a null uri
    // makes loadImage set an Error state, which is shown at the bottom of the image area.
    LaunchedEffect(selectedUri) { viewModel.loadImage(selectedUri) }
    // Runs each time the flag changes: on true it shows the current message and sets the flag back
    // to false, so the next true starts this effect again and shows the next toast; the run on
    // false does nothing.
    LaunchedEffect(showToast.value) {
        if (showToast.value) {
            Toast.makeText(context, toastMessage.value, Toast.LENGTH_SHORT).show()
            showToast.value = false
        }
    }
    // True for any Processing state, including the Processing(0f) that loadImage sets while
    // decoding, so the overlay and the disabled magic retouch button also apply during loading.
    val processing = state is BeautyState.Processing
    // Order matters: an online job in progress asks about History even when adjustments exist, and
    // offline processing falls through to the discard check. For example, offline with
    // hasAnyAdjustment() true opens the discard dialog, and with nothing adjusted it calls onBack
    // at once.
    val leave = {
        when {
            processing && viewModel.modelType == ModelType.ONLINE -> showLeave = true
            parameters.hasAnyAdjustment() -> showDiscard = true
            else -> onBack()
        }
    }
    // System back uses the same lambda as the top-bar back icon, so both paths open the same
    // dialogs.
    BackHandler(onBack = leave)

    Column(Modifier.fillMaxSize().background(Color(0xFF121212))) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = leave, content = backIcon)
            Box(Modifier.weight(1f))
            IconButton(onClick = { showReset = true }, content = resetIcon)
            IconButton(onClick = { viewModel.toggleCompare() }, content = compareIcon)
            // isSaving is set before the coroutine starts, so the button disables on the first tap
            // and a quick second tap cannot launch another save; when canProcess is false the flag
            // is cleared here and the no-credits dialog is requested instead.
            Button(
                onClick = {
                    isSaving.value = true
                    scope.launch {
                        if (viewModel.canProcess()) {
                            saveBeautyImage(viewModel, context, isSaving, toastMessage, showToast)
                        } else {
                            isSaving.value = false
                            viewModel.showNoCreditsDialog = true
                        }
                    }
                },
                enabled = !isSaving.value && preview != null,
                content = saveButtonText
            )
        }
        // The pointerInput key is the view model, so the gesture handler restarts only when the
        // view model instance changes.
        Box(Modifier.fillMaxWidth().weight(1f).pointerInput(viewModel, beautyTapGestureHandler(viewModel)), contentAlignment = Alignment.Center) {
            // Right after loadImage, both flows hold the same preview-size bitmap, so comparing
            // shows no difference until a render replaces previewImage.
            val shown = if (viewModel.isComparing) original else preview
            // A recycled bitmap cannot be drawn, so it is skipped rather than passed to Image.
            if (shown != null && !shown.isRecycled) {
                Image(shown.asImageBitmap(), contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
            }
            // Drawn after the image, so the overlay sits on top of it and takes pointer input with
            // its own handler while processing.
            if (processing) {
                Box(Modifier.fillMaxSize().pointerInput(Unit, processingImagePointerHandler), contentAlignment = Alignment.Center) {
                    // Online jobs show a determinate bar driven by processingProgress; offline
                    // rendering only ever sets Processing(0f), so it gets an indeterminate
                    // spinner.
                    if (viewModel.modelType == ModelType.ONLINE) {
                        LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().padding(24.dp))
                    } else {
                        CircularProgressIndicator()
                    }
                }
            }
            (state as? BeautyState.Error)?.let { Text(it.message, color = Color(0xFFFF6B6B), modifier = Modifier.align(Alignment.BottomCenter)) }
        }
        LazyRow(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The chips follow the order of allCases(); tapping a chip only changes which feature
            // the controls edit and does not touch the parameters.
            items(BeautyFeature.allCases()) { item ->
                Column(
                    Modifier.clip(RoundedCornerShape(8.dp))
                        .background(if (item == feature) Color(0xFF3478F6) else Color.Transparent)
                        .clickable { feature = item }
                        .padding(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(painterResource(item.iconRes), contentDescription = null, modifier = Modifier.size(28.dp))
                    Text(stringResource(item.stringResId), color = Color.White, fontSize = 12.sp)
                }
            }
        }
        // featureControlsPointerHandler has an empty body, so this wrapper itself reacts to no
        // input.
        Box(Modifier.pointerInput(Unit, featureControlsPointerHandler)) {
            // onChange and onReset both write to the currently selected feature; reset writes that
            // feature's defaultStrength() through the same updateStrength path.
            BeautyFeatureControls(
                feature = feature,
                parameters = parameters,
                onChange = { viewModel.updateStrength(feature, it) },
                onReset = { viewModel.updateStrength(feature, feature.defaultStrength()) },
                scope = scope,
                modifier = Modifier.fillMaxWidth(),
                viewModel = viewModel
            )
        }
        // Only the MAGIC_RETOUCH feature offers the online button; it stays disabled while
        // processing and until an image has loaded (original is null before that).
        if (feature == BeautyFeature.MAGIC_RETOUCH) {
            Button(
                onClick = { scope.launch { applyBeautyIfCredited(viewModel) } },
                enabled = !processing && original != null,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            ) { Text(stringResource(R.string.model_type_online)) }
        }
    }

    // showNoCreditsDialog is Compose state held on the view model, so setting it from the save
    // coroutine recomposes this dialog into view.
    if (viewModel.showNoCreditsDialog) {
        NoCreditsAlertDialog(onDismiss = { viewModel.showNoCreditsDialog = false }, onUpgrade = onNavigateToPurchase)
    }
    // Confirming first calls leaveOnlineProcessing, which returns the state to Idle and clears the
    // history id and stage, and then navigates to the History route.
    if (showLeave) {
        AlertDialog(
            onDismissRequest = { showLeave = false },
            confirmButton = {
                TextButton(onClick = { showLeave = false; viewModel.leaveOnlineProcessing(); onNavigate(Screen.History.route) }, content = goToHistoryButtonText)
            },
            dismissButton = { TextButton(onClick = { showLeave = false }, content = stayHereButtonText) },
            title = leavePageTitle,
            text = leavePageMessage,
            containerColor = Color(0xFF1C1C1E)
        )
    }
    // Discarding calls onBack without resetting the parameters in the view model.
    if (showDiscard) {
        AlertDialog(
            onDismissRequest = { showDiscard = false },
            confirmButton = { TextButton(onClick = { showDiscard = false; onBack() }, content = discardButtonText) },
            dismissButton = { TextButton(onClick = { showDiscard = false }, content = cancelDiscardButtonText) },
            title = discardChangesTitle,
            text = discardChangesMessage,
            containerColor = Color(0xFF1C1C1E)
        )
    }
    // Confirming calls resetAll, which restores the unretouched preview and export bases and
    // default BeautyParameters.
    if (showReset) {
        AlertDialog(
            onDismissRequest = { showReset = false },
            confirmButton = { TextButton(onClick = { showReset = false; viewModel.resetAll() }, content = resetButtonText) },
            dismissButton = { TextButton(onClick = { showReset = false }, content = cancelResetButtonText) },
            title = resetAllChangesTitle,
            text = resetAllChangesMessage,
            containerColor = Color(0xFF1C1C1E)
        )
    }
}

/** A strength slider with its label and value; holding the label shows the original. */
@Composable
fun BeautyValueSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
    isDefault: Boolean,
    onReset: () -> Unit,
    isPressed: Boolean,
    onPressChanged: (Boolean) -> Unit
) {
    // The label doubles as a press target, the value text shows the strength, and a reset icon
    // appears only after the value has moved off its default.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            color = if (isPressed) Color(0xFF3478F6) else Color.White,
            fontSize = 13.sp,
            modifier = Modifier.pointerInput(Unit) {
                // onPressChanged(false) follows tryAwaitRelease whether the press ends in a
                // release or a cancel, so the pressed highlight cannot stay on.
                detectTapGestures(onPress = {
                    onPressChanged(true)
                    tryAwaitRelease()
                    onPressChanged(false)
                })
            }
        )
        Slider(
            value = value,
            onValueChange = onValueChange,
            onValueChangeFinished = onValueChangeFinished,
            valueRange = range,
            thumb = sliderThumb,
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
        )
        // The value is truncated toward zero: 42.7 shows as "42" and -0.5 shows as "0".
        Text("${value.toInt()}", color = Color.White, fontSize = 13.sp)
        if (!isDefault) IconButton(onClick = onReset, content = resetIcon)
    }
}
