/*
 * Shows a full-screen dialog that loads the original and result images off the main thread and
 * stacks them in two panes for comparison. ImageCompareDialog owns all the state: the zoom step,
 * the offsets, the loaded pair and a visibility flag. It hands that state to the header through
 * ImageCompareDialogHeaderLambda and to each pane through ImageCompareDialogPaneLambda, which
 * forward to imageCompareDialogHeader and imageCompareDialogPane. Closing from the header flips
 * the visibility flag, and the next recomposition of ImageCompareDialog calls onDismiss.
 */
package com.app.aiimglarger.presentation.enlarge

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.app.aiimglarger.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Original and result side by side, each with its real size, zoomable by steps.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun ImageCompareDialog(
    originalImageUri: Uri?,
    cachedOriginalBitmap: Bitmap?,
    originalImage: Bitmap?,
    processedImageUri: Uri?,
    processedImage: Bitmap?,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Set to false only by the header's close button, and checked below to dismiss.
    val showDialog = remember { mutableStateOf(true) }
    val images = remember { mutableStateOf<Pair<ImageResult, ImageResult>?>(null) }
    val originalCoords = remember { mutableStateOf(0f to 0f) }
    val processedCoords = remember { mutableStateOf(0f to 0f) }
    // Zoom step, cycled through 1, 2 and 4 by the header; each pane widens to maxWidth times this
    // value.
    val scale = remember { mutableStateOf(1) }
    val offsetX = remember { mutableStateOf(0f) }
    val offsetY = remember { mutableStateOf(0f) }
    // Puts zoom back to 1 and both offsets to 0; the close button runs it before the dialog hides.
    val resetTransformations = {
        scale.value = 1
        offsetX.value = 0f
        offsetY.value = 0f
    }
    // Keyed on Unit, so the images load once while this composable stays in composition; until the
    // pair arrives, images stays null and the spinner shows.
    LaunchedEffect(Unit) {
        images.value = withContext(Dispatchers.IO) {
            loadImageResults(context, originalImageUri, cachedOriginalBitmap, originalImage, processedImageUri, processedImage)
        }
    }
    // After close, the Dialog is no longer drawn, and onDismiss runs from an effect rather than
    // during composition.
    if (!showDialog.value) {
        LaunchedEffect(Unit) { onDismiss() }
        return
    }
    // A back press or an outside tap calls onDismiss directly, without the reset and without
    // touching the visibility flag.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(Color.Black).padding(12.dp)) {
            (ImageCompareDialogHeaderLambda(showDialog, originalCoords, processedCoords, resetTransformations, scale, offsetX, offsetY)
                as @Composable () -> Unit)()
            val loaded = images.value
            if (loaded == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                // Each pane scrolls its own state; the first pane gets originalScroll and the
                // second gets processedScroll.
                val originalScroll = rememberScrollState()
                val processedScroll = rememberScrollState()
                val (original, processed) = loaded
                val originalLabel = stringResource(R.string.label_original)
                val resultLabel = stringResource(R.string.label_result)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both panes have weight 1, so each takes half the height left under the
                    // header; the label slot carries the caption, and the second slot carries the
                    // size text built from realW and realH, such as 1024x768.
                    BoxWithConstraints(
                        Modifier.fillMaxWidth().weight(1f),
                        content = ImageCompareDialogPaneLambda(
                            scale.value, 1, originalScroll, processedScroll, original.bitmap,
                            originalLabel, "${original.realW}x${original.realH}"
                        ) as @Composable BoxWithConstraintsScope.() -> Unit
                    )
                    BoxWithConstraints(
                        Modifier.fillMaxWidth().weight(1f),
                        content = ImageCompareDialogPaneLambda(
                            scale.value, 1, processedScroll, originalScroll, processed.bitmap,
                            resultLabel, "${processed.realW}x${processed.realH}"
                        ) as @Composable BoxWithConstraintsScope.() -> Unit
                    )
                }
            }
        }
    }
}

/** The dialog's header: the zoom step, zoom in, and close (which resets the zoom). */
fun imageCompareDialogHeader(
    showDialog: MutableState<*>,
    originalCoords: MutableState<*>,
    processedCoords: MutableState<*>,
    resetTransformations: () -> Unit,
    scale: MutableState<*>,
    offsetX: MutableState<*>,
    offsetY: MutableState<*>,
    composer: Composer?,
    changed: Int
) {
    // The caller creates its scale state with mutableStateOf(1), so reading it as Int holds.
    @Suppress("UNCHECKED_CAST")
    val zoom = scale as MutableState<Int>
    val content: @Composable () -> Unit = {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("${zoom.value}x", color = Color.White, modifier = Modifier.weight(1f).padding(start = 8.dp))
            // Doubles up to 4 and then wraps: 1 goes to 2, 2 goes to 4, and 4 goes back to 1.
            IconButton(onClick = { zoom.value = if (zoom.value >= 4) 1 else zoom.value * 2 }) {
                Text("+", color = Color.White)
            }
            // Resets zoom and offsets, then hides; ImageCompareDialog sees showDialog as false on
            // its next recomposition and calls onDismiss.
            IconButton(
                onClick = {
                    resetTransformations()
                    @Suppress("UNCHECKED_CAST")
                    (showDialog as MutableState<Boolean>).value = false
                },
                content = ComposableSingletonsImageCompareDialog.closeIcon
            )
        }
    }
    // Compiled, a composable lambda is a ComposableLambda that takes the composer explicitly.
    (content as ComposableLambda).invoke(composer!!, changed)
}

/** One pane: [displayBitmap] at the zoom step, scrolled by [originalScrollState], with its captions. */
fun imageCompareDialogPane(
    currentZoom: Int,
    scale: Int,
    originalScrollState: ScrollState,
    processedScrollState: ScrollState,
    displayBitmap: Bitmap?,
    originalLabel: String,
    processedLabel: String,
    scope: BoxWithConstraintsScope,
    composer: Composer?,
    changed: Int
) {
    // Both call sites pass 1 for scale, so paneWidth is maxWidth times the zoom; with a 360 dp box
    // and zoom 4, the image is 1440 dp wide and scrolls horizontally.
    val content: @Composable BoxWithConstraintsScope.() -> Unit = {
        val paneWidth = maxWidth * (currentZoom / scale.coerceAtLeast(1))
        Box(Modifier.fillMaxSize().horizontalScroll(originalScrollState)) {
            // A recycled bitmap cannot be drawn, so in that case the pane shows only its caption.
            if (displayBitmap != null && !displayBitmap.isRecycled) {
                Image(
                    displayBitmap.asImageBitmap(),
                    contentDescription = originalLabel,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.width(paneWidth).fillMaxSize()
                )
            }
        }
        Row(Modifier.align(Alignment.TopStart).background(Color.Black.copy(alpha = 0.5f)).padding(6.dp)) {
            // The caption joins the two text arguments with two spaces, so the caller's label is
            // followed by its size, on a half-transparent strip at the top left.
            Text("$originalLabel  $processedLabel", color = Color.White)
        }
    }
    (content as ComposableLambda).invoke(scope, composer!!, changed)
}
