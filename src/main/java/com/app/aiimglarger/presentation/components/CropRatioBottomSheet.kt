/*
 * Shows a full-screen image editor: a CanHub CropImageView fills the top, and a control panel sits
 * below it with either an aspect-ratio picker or a rotate/flip picker, plus a bottom bar. Picker
 * taps update Compose state and act directly on the CropImageView captured in cropView. Pressing
 * Done registers a completion listener and starts an async crop. The cropped bitmap is written as
 * a JPEG into the cache directory, and its FileProvider Uri goes to onCropped. Back, from the
 * system or the arrow, asks for confirmation through a dialog once any picker has been tapped.
 */
package com.app.aiimglarger.presentation.components

import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.RotateLeft
import androidx.compose.material.icons.automirrored.filled.RotateRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CropFree
import androidx.compose.material.icons.filled.CropLandscape
import androidx.compose.material.icons.filled.CropOriginal
import androidx.compose.material.icons.filled.CropPortrait
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.app.aiimglarger.R
import com.canhub.cropper.CropImageView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Ratio options, in the order they are drawn. The first two have no numericLabel, so they are
 * labelled by string resource and matched by nameRes. The numeric entries pass nameRes = 0 and
 * rely on numericLabel for both label and identity. Only entries with fixRatio = true carry
 * ratioX/ratioY; for example, 16:9 is passed to setAspectRatio(16, 9).
 */
private val ratioItems = listOf(
    CropRatioItem(R.string.crop_ratio_original, Icons.Default.CropOriginal, fixRatio = false),
    CropRatioItem(R.string.crop_ratio_free, Icons.Default.CropFree, fixRatio = false),
    CropRatioItem(R.string.crop_ratio_square, Icons.Default.CropSquare, fixRatio = true, ratioX = 1, ratioY = 1),
    CropRatioItem(nameRes = 0, numericLabel = "2:3", icon = Icons.Default.CropPortrait, fixRatio = true, ratioX = 2, ratioY = 3),
    CropRatioItem(nameRes = 0, numericLabel = "3:2", icon = Icons.Default.CropLandscape, fixRatio = true, ratioX = 3, ratioY = 2),
    CropRatioItem(nameRes = 0, numericLabel = "3:4", icon = Icons.Default.CropPortrait, fixRatio = true, ratioX = 3, ratioY = 4),
    CropRatioItem(nameRes = 0, numericLabel = "4:3", icon = Icons.Default.CropLandscape, fixRatio = true, ratioX = 4, ratioY = 3),
    CropRatioItem(nameRes = 0, numericLabel = "9:16", icon = Icons.Default.CropPortrait, fixRatio = true, ratioX = 9, ratioY = 16),
    CropRatioItem(nameRes = 0, numericLabel = "16:9", icon = Icons.Default.CropLandscape, fixRatio = true, ratioX = 16, ratioY = 9),
)

/**
 * The action strings here are matched literally by the when block in CropScreen's RotatePicker
 * callback and by RotatePicker's selection check.
 */
private val rotateItems = listOf(
    RotateItem(R.string.crop_rotate_vertical, "vertical", Icons.Default.SwapVert),
    RotateItem(R.string.crop_rotate_horizontal, "horizontal", Icons.Default.SwapHoriz),
    RotateItem(R.string.crop_rotate_left, "left", Icons.AutoMirrored.Filled.RotateLeft),
    RotateItem(R.string.crop_rotate_right, "right", Icons.AutoMirrored.Filled.RotateRight),
)

/**
 * Draws one tappable circle-plus-label column per ratioItems entry in a horizontally scrolling
 * row. It only reports taps through onSelected; applying the ratio to the crop view is left to the
 * caller.
 */
@Composable
private fun CropRatioPicker(selected: CropRatioItem, onSelected: (CropRatioItem) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The elvis operator means stringResource is called only for entries without a
        // numericLabel, so the placeholder nameRes of 0 on numeric entries is never resolved.
        ratioItems.forEach { item ->
            val label = item.numericLabel ?: stringResource(item.nameRes)
            // Selection is matched by label for numeric entries and by nameRes for named ones. For
            // example, with "3:4" selected, the "Free" entry compares its nameRes to the selected
            // entry's 0 and stays unhighlighted.
            val isSelected = if (item.numericLabel != null)
                item.numericLabel == selected.numericLabel
            else
                item.nameRes == selected.nameRes
            Column(
                modifier = Modifier
                    .width(64.dp)
                    .clickable { onSelected(item) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The 2dp accent border is added only for the selected entry; otherwise the empty
                // Modifier leaves the chain unchanged.
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .background(Color.White.copy(alpha = 0.04f), CircleShape)
                        .then(if (isSelected) Modifier.border(2.dp, Color(0xFF3B82F6), CircleShape) else Modifier),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(item.icon, contentDescription = label, modifier = Modifier.size(22.dp), tint = Color.White)
                }
                Spacer(Modifier.height(8.dp))
                Text(label, color = if (isSelected) Color(0xFF3B82F6) else Color.White.copy(alpha = 0.88f), fontSize = 12.sp, fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal)
            }
        }
    }
}

/**
 * Same layout as CropRatioPicker, but the four items share the width through SpaceEvenly instead
 * of scrolling. Selection is matched against the last action string the caller stored.
 */
@Composable
private fun RotatePicker(selectedAction: String, onSelected: (RotateItem) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // The highlight marks the most recent action, not the image's orientation. Tapping "right"
        // twice rotates 180° while the highlight stays on "right".
        rotateItems.forEach { item ->
            val isSelected = item.action == selectedAction
            val label = stringResource(item.nameRes)
            Column(
                modifier = Modifier
                    .width(64.dp)
                    .clickable { onSelected(item) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .background(Color.White.copy(alpha = 0.04f), CircleShape)
                        .then(if (isSelected) Modifier.border(2.dp, Color(0xFF3B82F6), CircleShape) else Modifier),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(item.icon, contentDescription = label, modifier = Modifier.size(22.dp), tint = Color.White)
                }
                Spacer(Modifier.height(8.dp))
                Text(label, color = if (isSelected) Color(0xFF3B82F6) else Color.White.copy(alpha = 0.88f), fontSize = 12.sp, fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal)
            }
        }
    }
}

/**
 * imageUri is loaded into the view once, when it is created. onCropped receives a content Uri for
 * the saved JPEG. onDismiss is called after a discard is confirmed, or directly on back when
 * nothing was tapped.
 */
@Composable
fun CropScreen(
    imageUri: Uri,
    onDismiss: () -> Unit,
    onCropped: (Uri) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Holds "crop" or "rotate". Any value other than "crop" shows the rotate picker.
    var tab by remember { mutableStateOf("crop") }
    // Starts on the "Original" entry, matching the view's unrestricted initial crop window.
    var selectedRatio by remember { mutableStateOf(ratioItems[0]) }
    // "none" matches no rotate action, so no rotate item is highlighted until one is tapped.
    var selectedRotate by remember { mutableStateOf("none") }
    // Set by any picker tap, even re-selecting the current ratio, and never cleared, so after any
    // tap back always goes through the dialog.
    var hasEdits by remember { mutableStateOf(false) }
    var showDialog by remember { mutableStateOf(false) }
    // Guards the crop-and-save sequence against being started twice. It also swaps the Done icon
    // for a spinner while set.
    var isCropping by remember { mutableStateOf(false) }

    // Filled in by the AndroidView factory. It stays null until that runs, and picker callbacks
    // skip the view in that case, although they still update the selection state.
    var cropView by remember { mutableStateOf<CropImageView?>(null) }

    // Uses the same rule as the back arrow, so system back and the on-screen button behave
    // identically.
    BackHandler {
        if (hasEdits) showDialog = true else onDismiss()
    }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF121212))) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start,
        ) {
            // Top safe area
            Spacer(Modifier.statusBarsPadding())

            // CropImageView area
            AndroidView(
                factory = { ctx ->
                    CropImageView(ctx).apply {
                        // MATCH_PARENT lets the view fill the weighted area that AndroidView gives
                        // it.
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                        guidelines = CropImageView.Guidelines.ON
                        // Loading is asynchronous, so wholeImageRect stays null for a while; the
                        // Done handler checks for this.
                        setImageUriAsync(imageUri)
                        // Capturing the view here is the only way the Compose callbacks reach it.
                        // The factory runs once, so the image is not reloaded on recomposition.
                        cropView = this
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            )

            // Controls area
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF121212)),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only one picker is composed at a time. Switching tabs does not reset the crop
                // view, so ratio and rotation edits accumulate.
                if (tab == "crop") {
                    CropRatioPicker(
                        selected = selectedRatio,
                        onSelected = { item ->
                            selectedRatio = item
                            hasEdits = true
                            cropView?.let { cv ->
                                when {
                                    // "Original" unlocks the ratio and also resets the crop
                                    // rectangle. "Free" (the else branch) only unlocks, keeping
                                    // the current rectangle.
                                    item.nameRes == R.string.crop_ratio_original -> {
                                        cv.setFixedAspectRatio(false)
                                        cv.resetCropRect()
                                    }
                                    // The ratio must be locked before setAspectRatio applies, for
                                    // example 3:2 → setAspectRatio(3, 2).
                                    item.fixRatio -> {
                                        cv.setFixedAspectRatio(true)
                                        cv.setAspectRatio(item.ratioX, item.ratioY)
                                    }
                                    else -> cv.setFixedAspectRatio(false)
                                }
                            }
                        },
                    )
                } else {
                    RotatePicker(
                        selectedAction = selectedRotate,
                        onSelected = { item ->
                            selectedRotate = item.action
                            hasEdits = true
                            cropView?.let { cv ->
                                when (item.action) {
                                    "left" -> cv.rotateImage(-90)
                                    "right" -> cv.rotateImage(90)
                                    "horizontal" -> cv.flipImageHorizontally()
                                    "vertical" -> cv.flipImageVertically()
                                }
                            }
                        },
                    )
                }

                HorizontalDivider(color = Color.White.copy(alpha = 0.12f))

                // Bar: Back | Crop | Rotate | Done
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Same discard rule as the BackHandler above.
                    IconButton(onClick = { if (hasEdits) showDialog = true else onDismiss() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back), tint = Color.White)
                    }

                    Spacer(Modifier.weight(1f))

                    // The two tab buttons only switch which picker is shown and restyle their own
                    // labels.
                    TextButton(onClick = { tab = "crop" }) {
                        Text(
                            text = stringResource(R.string.crop_tab_crop),
                            color = if (tab == "crop") Color(0xFF3B82F6) else Color.White.copy(alpha = 0.6f),
                            fontSize = 16.sp,
                            fontWeight = if (tab == "crop") FontWeight.SemiBold else FontWeight.Normal,
                        )
                    }

                    Spacer(Modifier.weight(1f))

                    TextButton(onClick = { tab = "rotate" }) {
                        Text(
                            text = stringResource(R.string.crop_tab_rotate),
                            color = if (tab == "rotate") Color(0xFF3B82F6) else Color.White.copy(alpha = 0.6f),
                            fontSize = 16.sp,
                            fontWeight = if (tab == "rotate") FontWeight.SemiBold else FontWeight.Normal,
                        )
                    }

                    Spacer(Modifier.weight(1f))

                    // The listener is set just before croppedImageAsync, replacing any earlier
                    // one, so each press handles only its own result. Two checks block re-entry:
                    // the early return on isCropping and enabled = !isCropping.
                    IconButton(
                        onClick = {
                            if (isCropping) return@IconButton
                            val cv = cropView ?: return@IconButton
                            // Until the image has loaded there is nothing to crop and no result
                            // would come back to clear isCropping.
                            if (cv.wholeImageRect == null) return@IconButton
                            isCropping = true
                            cv.setOnCropImageCompleteListener { _, result ->
                                val bitmap = result.bitmap
                                // A missing bitmap or a reported error only clears isCropping. The
                                // screen stays open so the user can retry.
                                if (bitmap != null && result.error == null) {
                                    // Runs in the composition's scope, so the save is cancelled if
                                    // CropScreen leaves the composition.
                                    scope.launch {
                                        val resultUri = withContext(Dispatchers.IO) {
                                            // The millisecond timestamp gives each crop its own
                                            // file name, so an earlier result is not overwritten.
                                            val cacheFile = File(context.cacheDir, "images/crop_temp_${System.currentTimeMillis()}.jpg")
                                            // The images subfolder may not exist yet in a fresh
                                            // cache directory; mkdirs is a no-op when it does.
                                            cacheFile.parentFile?.mkdirs()
                                            cacheFile.outputStream().use { os ->
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os)
                                            }
                                            // The bitmap is recycled only after compress has fully
                                            // written it. It is not used afterwards.
                                            bitmap.recycle()
                                            // The authority is built as the app's package name
                                            // plus ".fileprovider", so it follows the package
                                            // name.
                                            androidx.core.content.FileProvider.getUriForFile(
                                                context, "${context.packageName}.fileprovider", cacheFile,
                                            )
                                        }
                                        // Runs after withContext returns, so the state change and
                                        // the callback both happen back on the scope's dispatcher,
                                        // not on the IO pool.
                                        isCropping = false
                                        onCropped(resultUri)
                                    }
                                } else {
                                    // Re-enables the Done button after a failed crop.
                                    isCropping = false
                                }
                            }
                            cv.croppedImageAsync()
                        },
                        enabled = !isCropping,
                    ) {
                        // While cropping, the spinner is the button's content.
                        if (isCropping) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                        } else {
                            Icon(Icons.Default.Check, contentDescription = stringResource(R.string.cd_done), tint = Color.White, modifier = Modifier.size(20.dp))
                        }
                    }
                }
            }
        }

        // Discard changes dialog
        if (showDialog) {
            // Confirming closes the dialog and leaves through onDismiss. Cancel and tapping
            // outside only close the dialog and keep the edits.
            AlertDialog(
                onDismissRequest = { showDialog = false },
                title = { Text(stringResource(R.string.crop_discard_title)) },
                text = { Text(stringResource(R.string.crop_discard_msg)) },
                confirmButton = {
                    TextButton(onClick = { showDialog = false; onDismiss() }) { Text(stringResource(R.string.crop_discard_confirm)) }
                },
                dismissButton = {
                    TextButton(onClick = { showDialog = false }) { Text(stringResource(R.string.cd_cancel)) }
                },
            )
        }
    }
}
