/*
 * Builds the enlarge screen from EnlargeViewModel's flows and routes each user action through
 * local dialog flags before it reaches the view model. A new selectedUri applies the pre-selected
 * model type and then loads the image. Messages from uiEvent go to the snackbar, a ReadyToShare
 * state opens the share chooser, and an Error state shows a snackbar. Option changes are gated: 8x
 * needs a purchase, and while a result exists the new options wait in pendingOptions until the
 * user agrees to discard. Start checks the online output limit before checkCreditsAndProcess runs.
 * Cropping takes over the whole screen until it returns. enlargeScreenContent draws the body from
 * the sizes and callbacks gathered here.
 */
package com.app.aiimglarger.presentation.enlarge

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.EnlargerOptions
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.data.model.ScaleOption
import com.app.aiimglarger.presentation.components.CropScreen
import com.app.aiimglarger.presentation.components.NoCreditsAlertDialog
import com.app.aiimglarger.presentation.navigation.Screen
import kotlinx.coroutines.launch

/**
 * Enlarge one image offline (on this device) or online, at 2x, 4x or 8x; then save, share,
 * compare, or crop the source first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("UNCHECKED_CAST")
@Composable
fun EnlargeScreen(
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
    onNavigateToPurchase: () -> Unit,
    selectedUri: Uri?,
    preSelectedModelType: ModelType?,
    viewModel: EnlargeViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val uiState by viewModel.uiState.collectAsState()
    val selectedImage by viewModel.selectedImage.collectAsState()
    // Kept as a State object so checkCreditsAndProcess can read the options at the moment it runs,
    // not the value captured in this composition.
    val optionsState = viewModel.enlargerOptions.collectAsState()
    // A snapshot used for this composition's decisions and labels.
    val options = optionsState.value
    val isProcessing by viewModel.isProcessing.collectAsState()
    val progress by viewModel.processingProgress.collectAsState()
    val stage by viewModel.processingStage.collectAsState()
    val processedBitmap by viewModel.processedBitmap.collectAsState()
    val processedUri by viewModel.processedImageUri.collectAsState()
    val realSize by viewModel.processedRealSize.collectAsState()
    val originalSize by viewModel.originalImageSize.collectAsState()
    val imageUri by viewModel.imageUri.collectAsState()
    val hasPurchase by viewModel.hasPurchase.collectAsState()
    val isSaving by viewModel.isSaving.collectAsState()
    val showNoCredits by viewModel.showNoCreditsDialog.collectAsState()

    var showCancelOffline by remember { mutableStateOf(false) }
    var showLeaveOnline by remember { mutableStateOf(false) }
    var showDiscard by remember { mutableStateOf(false) }
    // While non-null, the change-options dialog is shown and holds the options waiting to be
    // applied.
    var pendingOptions by remember { mutableStateOf<EnlargerOptions?>(null) }
    var showPro by remember { mutableStateOf(false) }
    var showResolutionLimit by remember { mutableStateOf(false) }
    var showCompare by remember { mutableStateOf(false) }
    // Kept as MutableState objects so cropAndStoreSource can set the crop uri and the crop flag
    // from its coroutine.
    val cropSourceUri = remember { mutableStateOf<Uri?>(null) }
    val showCropScreen = remember { mutableStateOf(false) }

    // The model type is applied before the load, and nothing happens for a null uri.
    LaunchedEffect(selectedUri) {
        if (selectedUri != null) {
            viewModel.applyInitialModelType(preSelectedModelType)
            viewModel.loadImageFromUri(selectedUri)
        }
    }
    // Keyed on Unit, so events are collected for as long as this composable stays in composition.
    LaunchedEffect(Unit) { viewModel.uiEvent.collect(EnlargeScreenSnackbarCollector(snackbarHostState)) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // In the background the compare dialog is closed, so its bitmaps can be freed.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) showCompare = false }
        // The observer is registered here; the owner and the observer then go to
        // EnlargeScreenDisposable, which is the effect's result.
        lifecycleOwner.lifecycle.addObserver(observer)
        EnlargeScreenDisposable(lifecycleOwner, observer)
    }
    // Runs once per new uiState value. The chooser intent grants read permission on the uri so the
    // receiving app can open it, and the null title leaves the chooser with its default heading.
    LaunchedEffect(uiState) {
        val state = uiState
        if (state is EnlargeUiState.ReadyToShare) {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_STREAM, state.uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(intent, null))
        } else if (state is EnlargeUiState.Error) {
            snackbarHostState.showSnackbar(state.message)
        }
    }

    // A result counts as present if either the bitmap or the saved uri exists.
    val hasResult = processedBitmap != null || processedUri != null
    // Order matters: offline processing asks to cancel, online processing asks to leave for
    // History, a finished result asks to discard, and only otherwise does the screen go back. For
    // example, an online job that is running while an older result exists opens the leave-online
    // dialog.
    val leave = {
        when {
            isProcessing && options.modelType == ModelType.OFFLINE -> showCancelOffline = true
            isProcessing -> showLeaveOnline = true
            hasResult -> showDiscard = true
            else -> onBack()
        }
    }
    BackHandler(onBack = leave)

    // The value is cast to EnlargerOptions, so any other type throws. 8x without a purchase opens
    // the pro dialog even when a result exists; a result otherwise defers the change to
    // pendingOptions; with no result the options are applied at once.
    val onOptionsChange: (Any?) -> Any? = { value ->
        val requested = value as EnlargerOptions
        when {
            requested.scaleMultiple == ScaleOption.SCALE_8X && !hasPurchase -> showPro = true
            hasResult -> pendingOptions = requested
            else -> viewModel.updateOptions(requested)
        }
    }
    // A missing originalSize counts as 0x0. Only the online model is limited: when the larger side
    // of the computed result exceeds ONLINE_MAX_OUTPUT_DIMENSION, the limit dialog opens and
    // nothing is processed.
    val onStart: () -> Any? = {
        val (w, h) = originalSize ?: (0 to 0)
        val result = options.calculateResultResolution(w, h)
        if (options.modelType == ModelType.ONLINE &&
            maxOf(result.width, result.height) > EnlargeViewModel.ONLINE_MAX_OUTPUT_DIMENSION
        ) {
            showResolutionLimit = true
        } else {
            scope.launch { checkCreditsAndProcess(viewModel, optionsState) }
        }
    }
    // Returns the launched Job, which satisfies the Any? result type.
    val onSave: () -> Any? = { scope.launch { checkCreditsAndSave(viewModel) } }
    val onShare: () -> Any? = { viewModel.shareImage() }

    // The early return means neither the main screen nor any dialog is composed while cropping; a
    // cropped uri reloads the image through loadImageFromUri.
    if (showCropScreen.value && cropSourceUri.value != null) {
        CropScreen(
            imageUri = cropSourceUri.value!!,
            onDismiss = { showCropScreen.value = false },
            onCropped = { uri ->
                showCropScreen.value = false
                viewModel.loadImageFromUri(uri)
            }
        )
        return
    }

    Scaffold(
        containerColor = Color(0xFF121212),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsEnlargeScreen.topBarTitle,
                navigationIcon = { IconButton(onClick = leave, content = ComposableSingletonsEnlargeScreen.backIcon) },
                actions = {
                    val source = selectedImage
                    if (source != null && !isProcessing && !hasResult) {
                        // Crop is offered only when a source image exists, nothing is processing
                        // and no result exists.
                        TextButton(onClick = { scope.launch { cropAndStoreSource(context, source, cropSourceUri, showCropScreen) } }) {
                            Text(stringResource(R.string.crop_tab_crop), color = Color.White)
                        }
                    }
                    if (hasResult) IconButton(onClick = { showCompare = true }, content = ComposableSingletonsEnlargeScreen.compareIcon)
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color(0xFF121212))
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The processed bitmap takes precedence, so after enlarging the result is shown
            // instead of the source.
            val shown = processedBitmap ?: selectedImage
            if (shown == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // A spinner means a uri was given but its image is not ready yet; without a
                    // uri the no-image label is shown.
                    if (selectedUri != null) CircularProgressIndicator() else Text(stringResource(R.string.label_no_image_selected), color = Color.White)
                }
            } else {
                // originalSize falls back to the shown bitmap's own size, and realSize shows as
                // 0x0 until a result reports its size.
                val (w, h) = originalSize ?: (shown.width to shown.height)
                val (rw, rh) = realSize ?: (0 to 0)
                (EnlargeScreenContentLambda(
                    w, h, rw, rh, options.scaleMultiple, options, onOptionsChange, isProcessing, hasResult,
                    shown, progress, stage, onStart, onSave, onShare,
                    EnlargeViewModel.ONLINE_MAX_OUTPUT_DIMENSION.toFloat(), hasPurchase, isSaving, false,
                    EnlargeViewModel.getRecommendedOfflineScale(w, h).multiplier, 0, 0
                ) as @Composable () -> Unit)()
            }
        }
    }

    // Dismissing goes through setShowNoCreditsDialog because the flag lives in a view model flow.
    if (showNoCredits) {
        NoCreditsAlertDialog(onDismiss = { viewModel.setShowNoCreditsDialog(false) }, onUpgrade = onNavigateToPurchase)
    }
    if (showCompare) {
        // The dialog receives the cached original, the source bitmap and both result forms; the
        // ON_STOP observer above also closes it.
        ImageCompareDialog(imageUri, viewModel.cachedOriginalImage, selectedImage, processedUri, processedBitmap) { showCompare = false }
    }
    // Confirming stops the offline job before leaving the screen.
    if (showCancelOffline) {
        AlertDialog(
            onDismissRequest = { showCancelOffline = false },
            confirmButton = { TextButton(onClick = { showCancelOffline = false; viewModel.cancelProcessing(); onBack() }, content = ComposableSingletonsEnlargeScreen.stopAndExitButton) },
            dismissButton = { TextButton(onClick = { showCancelOffline = false }, content = ComposableSingletonsEnlargeScreen.continueProcessingButton) },
            title = ComposableSingletonsEnlargeScreen.cancelProcessingTitle,
            text = ComposableSingletonsEnlargeScreen.cancelOfflineMessage
        )
    }
    // Confirming stops following the online job in this screen and then navigates to the History
    // route.
    if (showLeaveOnline) {
        AlertDialog(
            onDismissRequest = { showLeaveOnline = false },
            confirmButton = {
                TextButton(onClick = {
                    showLeaveOnline = false
                    viewModel.leaveOnlineProcessing()
                    onNavigate(Screen.History.route)
                }, content = ComposableSingletonsEnlargeScreen.goToHistoryButton)
            },
            dismissButton = { TextButton(onClick = { showLeaveOnline = false }, content = ComposableSingletonsEnlargeScreen.stayHereButton) },
            title = ComposableSingletonsEnlargeScreen.leavePageTitle,
            text = ComposableSingletonsEnlargeScreen.leaveOnlineMessage
        )
    }
    // Results are discarded in the view model before onBack is called.
    if (showDiscard) {
        AlertDialog(
            onDismissRequest = { showDiscard = false },
            confirmButton = { TextButton(onClick = { showDiscard = false; viewModel.discardResults(); onBack() }, content = ComposableSingletonsEnlargeScreen.discardButton) },
            dismissButton = { TextButton(onClick = { showDiscard = false }, content = ComposableSingletonsEnlargeScreen.discardCancelButton) },
            title = ComposableSingletonsEnlargeScreen.discardResultsTitle,
            text = ComposableSingletonsEnlargeScreen.discardResultsMessage
        )
    }
    // Confirming discards the current results before applying the requested options, so hasResult
    // turns false and the Start button returns.
    pendingOptions?.let { requested ->
        AlertDialog(
            onDismissRequest = { pendingOptions = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingOptions = null
                    viewModel.discardResults()
                    viewModel.updateOptions(requested)
                }, content = ComposableSingletonsEnlargeScreen.changeButton)
            },
            dismissButton = { TextButton(onClick = { pendingOptions = null }, content = ComposableSingletonsEnlargeScreen.changeCancelButton) },
            title = ComposableSingletonsEnlargeScreen.changeOptionsTitle,
            text = ComposableSingletonsEnlargeScreen.changeOptionsMessage
        )
    }
    // Confirming closes the dialog and goes to the purchase screen; the 8x option is not applied.
    if (showPro) {
        AlertDialog(
            onDismissRequest = { showPro = false },
            confirmButton = { TextButton(onClick = { showPro = false; onNavigateToPurchase() }, content = ComposableSingletonsEnlargeScreen.upgradeToProButton) },
            dismissButton = { TextButton(onClick = { showPro = false }, content = ComposableSingletonsEnlargeScreen.proCancelButton) },
            title = ComposableSingletonsEnlargeScreen.proFeaturesTitle,
            text = ComposableSingletonsEnlargeScreen.scale8xProRequiredMessage
        )
    }
    // Only an OK button is offered; closing it does not start processing.
    if (showResolutionLimit) {
        AlertDialog(
            onDismissRequest = { showResolutionLimit = false },
            confirmButton = { TextButton(onClick = { showResolutionLimit = false }, content = ComposableSingletonsEnlargeScreen.okButton) },
            title = ComposableSingletonsEnlargeScreen.resolutionLimitTitle,
            text = ComposableSingletonsEnlargeScreen.resolutionLimitMessage
        )
    }
}

/**
 * The screen's body that [EnlargeScreenContentLambda] forwards to with its composer: the image, its
 * sizes, the model and scale choices, progress, and the actions.
 */
@Suppress("UNUSED_PARAMETER")
fun enlargeScreenContent(
    originalWidth: Int,
    originalHeight: Int,
    resultWidth: Int,
    resultHeight: Int,
    scaleOption: ScaleOption,
    options: EnlargerOptions,
    onOptionsChange: (Any?) -> Any?,
    isProcessing: Boolean,
    hasResult: Boolean,
    bitmap: Bitmap,
    progress: Float,
    stage: String,
    onStart: () -> Any?,
    onSave: () -> Any?,
    onShare: () -> Any?,
    onlineLimit: Float,
    hasPurchase: Boolean,
    isSaving: Boolean,
    unused: Boolean,
    recommendedOfflineScale: Int,
    reserved0: Int,
    reserved1: Int,
    composer: Composer,
    changed: Int
): Any? {
    // Lays out the image area, the size label, the model and scale chips, and then progress, Save
    // and Share, or Start, depending on the state.
    val content: @Composable () -> Unit = {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Box(Modifier.fillMaxWidth().weight(1f).background(Color(0xFF1C1C1E)), contentAlignment = Alignment.Center) {
                // A recycled bitmap is not drawn, so the area stays empty instead.
                if (!bitmap.isRecycled) {
                    Image(bitmap.asImageBitmap(), contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
                }
            }
            // Before a result, the label shows the target computed from the original size and
            // options; after a result it shows the reported real size, for example "1000x800 →
            // 4000x3200".
            val target = options.calculateResultResolution(originalWidth, originalHeight)
            Text(
                if (hasResult) "${originalWidth}x$originalHeight → ${resultWidth}x$resultHeight"
                else "${originalWidth}x$originalHeight → ${target.width}x${target.height}",
                color = Color.White
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip for every ModelType, disabled while processing; a tap sends a copy with
                // only modelType changed through onOptionsChange, so the screen's gates still
                // apply.
                ModelType.entries.forEach { type ->
                    FilterChip(
                        selected = options.modelType == type,
                        onClick = { onOptionsChange(options.copy(modelType = type)) },
                        enabled = !isProcessing,
                        label = { Text(stringResource(type.labelRes)) }
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The selected chip is matched against the scaleOption argument, and a tap sends a
                // copy with only scaleMultiple changed.
                ScaleOption.entries.forEach { option ->
                    FilterChip(
                        selected = scaleOption == option,
                        onClick = { onOptionsChange(options.copy(scaleMultiple = option)) },
                        enabled = !isProcessing,
                        label = { Text(option.displayName) }
                    )
                }
            }
            // Progress is clamped to 0..1 for the bar, and the stage line appears only when the
            // stage text is not empty.
            if (isProcessing) {
                LinearProgressIndicator(progress = { progress.coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
                if (stage.isNotEmpty()) Text(stage, color = Color.White.copy(alpha = 0.7f))
            } else if (hasResult) {
                // Save is disabled while a save is running; Share stays enabled.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { onSave() }, enabled = !isSaving, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.btn_save)) }
                    OutlinedButton(onClick = { onShare() }, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.btn_share)) }
                }
            } else {
                Button(onClick = { onStart() }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.btn_enlarge)) }
            }
        }
    }
    // Compiled, a composable lambda is a ComposableLambda that takes the composer explicitly.
    (content as ComposableLambda).invoke(composer, changed)
    // Returns Unit once the content has been invoked with the given composer and flags.
    return Unit
}
