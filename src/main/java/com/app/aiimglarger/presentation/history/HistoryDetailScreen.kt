/*
 * Shows one history record: its image, its status text, a progress bar while polling, and, for
 * successful records, Save, copy-link, share and compare actions. HistoryDetailScreen collects the
 * view model's flows and draws a Scaffold whose body goes through HistoryDetailContentLambda and
 * historyDetailContent into HistoryDetailContent, then raises save and error dialogs on top. Save,
 * compare and error results come back only through view model state, and each dialog clears that
 * state when closed.
 */
package com.app.aiimglarger.presentation.history

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.HistoryRecord
import com.app.aiimglarger.data.model.ProcessingStatus
import com.app.aiimglarger.presentation.components.LargeImageView
import java.io.File

/**
 * Detail of one history record: its image and status (polled while unfinished), Save, copy link,
 * share and compare.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryDetailScreen(
    onBack: () -> Unit,
    viewModel: HistoryDetailViewModel = hiltViewModel()
) {
    // This context feeds the toast here and the clipboard and share calls inside the body.
    val context = LocalContext.current
    // These State objects are passed unread into the body, where historyDetailContent reads and
    // casts their values.
    val record = viewModel.record.collectAsState()
    val status = viewModel.currentStatus.collectAsState()
    val polling = viewModel.isPolling.collectAsState()
    val progress = viewModel.pollingProgress.collectAsState()
    val resultUrl = viewModel.currentResultUrl.collectAsState()
    val compare = viewModel.compareBitmaps.collectAsState()
    val loadingCompare = viewModel.isLoadingCompare.collectAsState()
    // Save state and error are read here with by, since only this function's toast and dialogs use
    // them.
    val saveState by viewModel.saveState.collectAsState()
    val error by viewModel.errorMessage.collectAsState()

    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    Scaffold(
        containerColor = Color(0xFF121212),
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsHistoryDetailScreen.topBarTitle,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsHistoryDetailScreen.backIcon) },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color(0xFF121212))
            )
        },
        content = HistoryDetailContentLambda(
            record, status, polling, viewModel, context, progress, resultUrl, compare, loadingCompare
        ) as @Composable (PaddingValues) -> Unit
    )

    // Keyed on saveState, so it runs again on each change; a Success shows a toast once and then
    // clears the state.
    LaunchedEffect(saveState) {
        if (saveState == HistoryDetailViewModel.SaveState.Success) {
            Toast.makeText(context, context.getString(R.string.label_image_saved_to_photos), Toast.LENGTH_SHORT).show()
            viewModel.clearSaveState()
        }
    }
    // NoCredits and Error each show a dialog that both confirm and dismiss clear; other states
    // draw nothing here.
    when (saveState) {
        HistoryDetailViewModel.SaveState.NoCredits -> AlertDialog(
            onDismissRequest = { viewModel.clearSaveState() },
            confirmButton = {
                TextButton(onClick = { viewModel.clearSaveState() }, content = ComposableSingletonsHistoryDetailScreen.noCreditsDialogConfirmText)
            },
            title = ComposableSingletonsHistoryDetailScreen.noCreditsDialogTitle,
            text = ComposableSingletonsHistoryDetailScreen.noCreditsDialogText
        )
        // This dialog's text is a fixed string resource, while the errorMessage dialog below shows
        // the view model's own message.
        HistoryDetailViewModel.SaveState.Error -> AlertDialog(
            onDismissRequest = { viewModel.clearSaveState() },
            confirmButton = {
                TextButton(onClick = { viewModel.clearSaveState() }, content = ComposableSingletonsHistoryDetailScreen.errorDialogConfirmText)
            },
            title = ComposableSingletonsHistoryDetailScreen.errorDialogTitle,
            text = { Text(stringResource(R.string.label_failed_save_image)) }
        )
        else -> Unit
    }
    // Independent of saveState, so this error dialog can appear on top of a save dialog.
    error?.let { message ->
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            confirmButton = {
                TextButton(onClick = { viewModel.clearError() }, content = ComposableSingletonsHistoryDetailScreen.errorDialogConfirmText)
            },
            title = ComposableSingletonsHistoryDetailScreen.errorDialogTitle,
            text = { Text(message) }
        )
    }
}

/**
 * The Scaffold body that [HistoryDetailContentLambda] forwards to with the composer it is called with.
 */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
fun historyDetailContent(
    record: State<*>,
    status: State<*>,
    polling: State<*>,
    viewModel: HistoryDetailViewModel,
    context: Context,
    progress: State<*>,
    resultUrl: State<*>,
    compare: State<*>,
    loadingCompare: State<*>,
    paddingValues: PaddingValues,
    composer: Composer,
    changed: Int
) {
    // The non-null casts need status, polling, progress and loadingCompare to hold values; a null
    // or a value of another type throws.
    val content: @Composable (PaddingValues) -> Unit = { padding ->
        HistoryDetailContent(
            record.value as HistoryRecord?,
            status.value as ProcessingStatus,
            polling.value as Boolean,
            progress.value as Float,
            resultUrl.value as String?,
            compare.value as Pair<Bitmap, Bitmap>?,
            loadingCompare.value as Boolean,
            viewModel,
            context,
            padding
        )
    }
    // Compiled, a composable lambda is a ComposableLambda that takes the composer explicitly.
    (content as ComposableLambda).invoke(paddingValues, composer, changed)
}

@Composable
private fun HistoryDetailContent(
    record: HistoryRecord?,
    status: ProcessingStatus,
    polling: Boolean,
    progress: Float,
    resultUrl: String?,
    compare: Pair<Bitmap, Bitmap>?,
    loadingCompare: Boolean,
    viewModel: HistoryDetailViewModel,
    context: Context,
    padding: PaddingValues
) {
    // The view model's current URL wins over the one stored on the record; either may be null.
    val url = resultUrl ?: record?.resultUrl
    // Kept only if the path is non-blank and the file still exists; a blank path or a deleted file
    // gives null.
    val localResult = record?.localResultPath?.takeIf { it.isNotBlank() && File(it).exists() }
    Column(
        Modifier.fillMaxSize().padding(padding).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A square, rounded box as wide as the column holds the image whatever its aspect ratio,
        // since ContentScale.Fit letterboxes it.
        Box(
            Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(14.dp)).background(Color(0xFF1C1C1E)),
            contentAlignment = Alignment.Center
        ) {
            // For SUCCESS the local file wins, then the URL; any other status, or SUCCESS with
            // neither, falls back to the thumbnail file, and a null record or a null thumbnail
            // path gives null.
            val image: Any? = when {
                status == ProcessingStatus.SUCCESS && localResult != null -> File(localResult)
                status == ProcessingStatus.SUCCESS && !url.isNullOrBlank() -> url
                else -> record?.thumbnailPath?.let { File(it) }
            }
            // With no model, the square box stays empty on its grey background.
            if (image != null) {
                AsyncImage(model = image, contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
            }
        }
        Text(statusLabel(status), color = Color.White, fontSize = 16.sp)
        // The bar shows only while the view model reports polling, whatever the status.
        if (polling) {
            // The lambda clamps the value, so a progress of 1.3 draws as full and -0.2 as empty.
            LinearProgressIndicator(progress = { progress.coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
        }
        // Actions appear only for a successful record; the outcome of Save comes back through
        // saveState.
        if (status == ProcessingStatus.SUCCESS && record != null) {
            Button(onClick = { viewModel.saveImage() }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.btn_save))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
                // Copy and share are disabled when the URL is null or blank, so orEmpty only
                // satisfies the String parameter.
                OutlinedButton(
                    onClick = { copyLink(context, url.orEmpty()) },
                    enabled = !url.isNullOrBlank(),
                    modifier = Modifier.weight(1f),
                    content = ComposableSingletonsHistoryDetailScreen.copyLinkButtonContent
                )
                OutlinedButton(
                    onClick = { shareLink(context, url.orEmpty()) },
                    enabled = !url.isNullOrBlank(),
                    modifier = Modifier.weight(1f),
                    content = ComposableSingletonsHistoryDetailScreen.shareButtonContent
                )
            }
            // Passes the original path, the URL and the local result path; the button stays
            // disabled while loadingCompare is true, and the loaded pair comes back through
            // compareBitmaps.
            OutlinedButton(
                onClick = { viewModel.loadCompareImages(record.originalPath, url, record.localResultPath) },
                enabled = !loadingCompare,
                modifier = Modifier.fillMaxWidth()
            ) { Text(stringResource(R.string.cd_compare)) }
        }
    }
    // Shown whenever a compare pair is loaded; dismissing the dialog calls clearCompare.
    if (compare != null) {
        Dialog(onDismissRequest = { viewModel.clearCompare() }) {
            // The two bitmaps share the row equally as square views, with the first one on the
            // left.
            Row(Modifier.fillMaxWidth().background(Color.Black).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LargeImageView(compare.first, Modifier.weight(1f).aspectRatio(1f))
                LargeImageView(compare.second, Modifier.weight(1f).aspectRatio(1f))
            }
        }
    }
}

/**
 * The when must cover every ProcessingStatus value, so a new status needs a string mapping here;
 * CANCELLED uses status_removed.
 */
@Composable
private fun statusLabel(status: ProcessingStatus): String = stringResource(
    when (status) {
        ProcessingStatus.WAITING -> R.string.status_waiting
        ProcessingStatus.PROCESSING -> R.string.status_processing
        ProcessingStatus.SUCCESS -> R.string.status_succeed
        ProcessingStatus.FAILED -> R.string.status_failed
        ProcessingStatus.CANCELLED -> R.string.status_removed
    }
)

/**
 * Puts the URL on the clipboard as plain text labelled link, with no toast or other feedback.
 */
private fun copyLink(context: Context, url: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("link", url))
}

/**
 * Sends the URL as plain text through a chooser with a null title.
 */
private fun shareLink(context: Context, url: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, url)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // FLAG_ACTIVITY_NEW_TASK on the chooser lets startActivity run even when context is not an
    // Activity.
    context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
