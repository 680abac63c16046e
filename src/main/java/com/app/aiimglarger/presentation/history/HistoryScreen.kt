/*
 * Renders the history list. Records come from the view model's filtered-records, current-filter
 * and refreshing flows, and the screen shows them in a filter tab row above a pull-to-refresh
 * list. Selecting a tab calls setFilter and pulling down calls refreshHistory, so the view model
 * owns all filtering and loading while this code only draws its state. Each record becomes a
 * HistoryRowCard; the item content built from onOpen and the view model serves those cards.
 * Status, type colour and expiry are derived locally from each record's status, type and
 * createTime.
 */
package com.app.aiimglarger.presentation.history

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Photo
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.HistoryRecord
import com.app.aiimglarger.data.model.PhotoAIType
import com.app.aiimglarger.data.model.ProcessingStatus
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Four tabs in display order, each pairing a filter value with its label; ENHANCE takes its label
 * from filter_enhance rather than type_enhance, and BATCH_UPSCALE, UPSCALE, SHARPEN and FILTER
 * have no tab of their own.
 */
private val FILTER_TABS = listOf(
    PhotoAIType.ALL to R.string.type_all,
    PhotoAIType.ENLARGER to R.string.type_enlarger,
    PhotoAIType.RETOUCH to R.string.type_retouch,
    PhotoAIType.ENHANCE to R.string.filter_enhance
)

@Composable
fun HistoryScreen(
    historyViewModel: HistoryViewModel,
    onOpen: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // collectAsState turns each view-model flow into Compose state, so any new emission recomposes
    // the parts of this screen that read it.
    val records by historyViewModel.filteredRecords.collectAsState()
    val type by historyViewModel.currentFilter.collectAsState()
    val refreshing by historyViewModel.isRefreshing.collectAsState()
    // The bottom inset of the navigation bar, read at composition, feeds the list's bottom padding
    // below.
    val nav = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    Box(modifier.fillMaxSize().background(Color(0xFF121212))) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The tab row only reports a selection; the highlighted tab comes back through
            // currentFilter, so it changes only after the view model updates that flow.
            FilterTabRow(type = type, onSelect = { historyViewModel.setFilter(it) })
            // The indicator reads this one state object for its pull fraction, and
            // PullToRefreshBox drives it, so both must use the same instance.
            val pull = androidx.compose.material3.pulltorefresh.rememberPullToRefreshState()
            // While refreshing is true the indicator stays fully scaled and opaque with a spinner;
            // otherwise its scale, opacity and arrow follow the pull distance.
            androidx.compose.material3.pulltorefresh.PullToRefreshBox(
                isRefreshing = refreshing,
                onRefresh = { historyViewModel.refreshHistory() },
                modifier = Modifier.fillMaxSize(),
                state = pull,
                indicator = {
                    val f = pull.distanceFraction.coerceIn(0f, 1f)
                    val indScale by androidx.compose.animation.core.animateFloatAsState(
                        targetValue = if (refreshing) 1f else (0.5f + 0.5f * f),
                        animationSpec = androidx.compose.animation.core.spring(
                            dampingRatio = androidx.compose.animation.core.Spring.DampingRatioMediumBouncy,
                            stiffness = androidx.compose.animation.core.Spring.StiffnessMedium
                        ),
                        label = "pullScale"
                    )
                    val indAlpha by androidx.compose.animation.core.animateFloatAsState(
                        targetValue = if (refreshing) 1f else f,
                        animationSpec = androidx.compose.animation.core.tween(180),
                        label = "pullAlpha"
                    )
                    // arrow flips 180° when the pull crosses the trigger threshold
                    val rot by androidx.compose.animation.core.animateFloatAsState(
                        targetValue = if (f >= 1f) 180f else 0f,
                        animationSpec = androidx.compose.animation.core.tween(220),
                        label = "arrowRot"
                    )
                    Box(
                        Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 14.dp)
                            .graphicsLayer {
                                // The scale runs from 0.5 at rest to 1.0 at the threshold, e.g. a
                                // half pull (f = 0.5) gives 0.5 + 0.25 = 0.75, and the spring
                                // makes it overshoot slightly.
                                scaleX = indScale
                                scaleY = indScale
                                // Opacity equals the clamped pull fraction, so at rest (f = 0) the
                                // indicator is invisible, though it is still composed.
                                alpha = indAlpha
                            }
                    ) {
                        // The circular 44dp surface keeps the spinner and the arrow on a fixed
                        // backdrop, so swapping between them does not shift the layout.
                        Surface(
                            modifier = Modifier.size(44.dp),
                            shape = CircleShape,
                            color = Color(0xFF2C2C2E),
                            tonalElevation = 0.dp,
                            shadowElevation = 6.dp
                        ) {
                            Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                                // The spinner replaces the arrow for as long as refreshing is
                                // true, whatever the pull distance.
                                if (refreshing) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(22.dp),
                                        color = Color(0xFF3478F6),
                                        strokeWidth = 2.5.dp,
                                        trackColor = Color.Transparent
                                    )
                                } else {
                                    // The arrow's rotation comes from rot, which reaches 180
                                    // degrees only once the clamped fraction is exactly 1.
                                    Icon(
                                        Icons.Outlined.ArrowDownward,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(20.dp)
                                            .graphicsLayer { rotationZ = rot },
                                        tint = Color(0xFF3478F6)
                                    )
                                }
                            }
                        }
                    }
                }
            ) {
                // An empty list shows the empty-state view in place of the LazyColumn; it sits
                // inside the refresh box, so pull-to-refresh still works with no records.
                if (records.isEmpty()) Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) { EmptyStateView() }
                else LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp,
                        bottom = 54.dp + nav + 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Items are addressed by index, with keys taken from each record's id, so a
                    // row's remembered state, such as an open delete dialog, follows its record
                    // rather than its position when records are added, removed or refiltered.
                    items(
                        records.size,
                        key = HistoryRecordKeyAt({ it.id }, records),
                        contentType = HistoryRecordContentTypeAt(HistoryRecordNoKey, records),
                        itemContent = HistoryRecordItem(records, onOpen, historyViewModel)
                    )
                }
            }
        }
    }
}

@Composable
private fun FilterTabRow(type: PhotoAIType, onSelect: (PhotoAIType) -> Unit) {
    // A horizontally scrolling row, so more tabs can be added without overflowing the screen
    // width.
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each tab is keyed by its PhotoAIType, so the four keys are distinct as long as no type
        // appears twice in FILTER_TABS.
        items(
            FILTER_TABS.size,
            key = FilterTabRowKeyAt({ it.first }, FILTER_TABS),
            contentType = FilterTabRowContentTypeAt(FilterTabRowNoKey, FILTER_TABS),
            itemContent = FilterTabRowItem(FILTER_TABS, type, onSelect)
        )
    }
}

/**
 * Shown whenever the filtered list is empty; its text does not depend on the selected filter.
 */
@Composable
private fun EmptyStateView() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(horizontal = 40.dp)
        ) {
            // The icon is decorative, with a null content description, so only the two texts are
            // read out.
            Icon(
                Icons.Outlined.PhotoLibrary,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = Color(0xFF48484A)
            )
            Text(
                stringResource(R.string.label_no_history),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                stringResource(R.string.label_no_history_desc),
                color = Color.White.copy(alpha = 0.45f),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp
            )
        }
    }
}

/**
 * One clickable card per record: the whole surface calls onClick, while the trash button only
 * opens a confirmation dialog, and onDelete runs only after the user confirms.
 */
@Composable
internal fun HistoryRowCard(record: HistoryRecord, onClick: () -> Unit, onDelete: () -> Unit) {
    // The dialog flag lives in this card's composition, so it is dropped if the row leaves
    // composition, for instance when it scrolls away or its record is removed.
    var showDeleteDialog by remember { mutableStateOf(false) }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(14.dp),
        color = Color(0xFF1C1C1E)
    ) {
        Row(
            Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .size(78.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF2C2C2E)),
                contentAlignment = Alignment.TopStart
            ) {
                // The File object is rebuilt only when the path changes, but exists() still
                // touches the file system on every recomposition, so a thumbnail written later
                // appears on the next recomposition.
                val thumbPath = remember(record.thumbnailPath) { File(record.thumbnailPath) }
                if (thumbPath.exists()) {
                    AsyncImage(
                        model = thumbPath,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    Icon(
                        Icons.Outlined.Photo,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp).align(Alignment.Center),
                        tint = Color(0xFF636366)
                    )
                }
            }
            // weight(1f) gives the text column all the width left between the 78dp thumbnail and
            // the 32dp delete button, which lets the date line ellipsize rather than push the
            // button off the card.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(typeColor(record.type).copy(alpha = 0.2f))
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    ) {
                        Text(
                            localizedTitle(record.type),
                            color = typeColor(record.type),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    // The multiplier appears only when scaleRadio is non-null, e.g. 4 renders as
                    // "4x".
                    record.scaleRadio?.let {
                        Text("${it}x", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The status dot and the status text share statusColor, so they always agree,
                    // including the grey used for expired records.
                    Box(
                        Modifier
                            .size(7.dp)
                            .clip(CircleShape)
                            .background(statusColor(record))
                    )
                    // Expiry overrides the stored status, so an expired SUCCESS record reads as
                    // expired, not succeeded.
                    Text(
                        if (record.isExpired()) stringResource(R.string.status_expired)
                        else localizedText(record.status),
                        color = statusColor(record),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // The creation time and the record code share one line, cut to a single line with
                // an ellipsis.
                Text(
                    "${formatDate(record.createTime)} · ${record.code}",
                    color = Color.White.copy(alpha = 0.4f),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                )
            }
            // Delete button
            Box(
                Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .clickable { showDeleteDialog = true },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Outlined.DeleteOutline,
                    contentDescription = stringResource(R.string.btn_delete),
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFF636366)
                )
            }
        }
    }
    // Delete confirmation dialog
    if (showDeleteDialog) {
        // Tapping outside, Cancel or Delete all clear the flag; Delete calls onDelete first and
        // then closes the dialog.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    onDelete()
                    showDeleteDialog = false
                }) {
                    Text(stringResource(R.string.btn_delete), color = Color(0xFFFF6B6B))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    Text(stringResource(R.string.btn_cancel), color = Color(0xFF5B6CFF))
                }
            },
            title = { Text(stringResource(R.string.dialog_delete_title)) },
            text = { Text(stringResource(R.string.dialog_delete_message)) },
            containerColor = Color(0xFF1C1C1E),
            titleContentColor = Color.White,
            textContentColor = Color.White.copy(alpha = 0.7f)
        )
    }
}

/** Records older than 6 hours count as expired while they are waiting, processing or succeeded. */
private const val SERVER_IMAGE_TTL_MS = 6L * 60L * 60L * 1000L

/**
 * A record expires once more than 21,600,000 ms have passed since createTime; FAILED and CANCELLED
 * records never expire. The clock is read only during composition, so a displayed row switches to
 * expired only when something recomposes it.
 */
private fun HistoryRecord.isExpired(): Boolean =
    System.currentTimeMillis() - createTime > SERVER_IMAGE_TTL_MS &&
        (status == ProcessingStatus.SUCCESS ||
         status == ProcessingStatus.WAITING ||
         status == ProcessingStatus.PROCESSING)

/**
 * The when is used as a value, so it must cover every ProcessingStatus; adding a status without a
 * branch here stops the build. CANCELLED is shown with the status_removed text.
 */
@Composable
private fun localizedText(status: ProcessingStatus): String = stringResource(when (status) {
    ProcessingStatus.WAITING -> R.string.status_waiting
    ProcessingStatus.PROCESSING -> R.string.status_processing
    ProcessingStatus.SUCCESS -> R.string.status_succeed
    ProcessingStatus.FAILED -> R.string.status_failed
    ProcessingStatus.CANCELLED -> R.string.status_removed
})

/**
 * ALL has a branch because the same enum drives the tabs; it is the only member that typeColor
 * handles through its else branch.
 */
@Composable
private fun localizedTitle(type: PhotoAIType): String = stringResource(when (type) {
    PhotoAIType.ENLARGER -> R.string.type_enlarger
    PhotoAIType.BATCH_UPSCALE -> R.string.type_batch_upscale
    PhotoAIType.UPSCALE -> R.string.type_upscale
    PhotoAIType.RETOUCH -> R.string.type_retouch
    PhotoAIType.ENHANCE -> R.string.type_enhance
    PhotoAIType.SHARPEN -> R.string.type_sharpen
    PhotoAIType.FILTER -> R.string.type_filter
    PhotoAIType.ALL -> R.string.type_all
})

/**
 * Order matters: expiry is checked first so an old SUCCESS record turns grey instead of green, and
 * the else branch gives FAILED and CANCELLED red.
 */
private fun statusColor(record: HistoryRecord): Color = when {
    record.isExpired() -> Color(0xFF8E8E93)
    record.status == ProcessingStatus.WAITING || record.status == ProcessingStatus.PROCESSING -> Color(0xFFFFCD44)
    record.status == ProcessingStatus.SUCCESS -> Color(0xFF6AC631)
    else -> Color(0xFFFF4444)
}

/**
 * Types are grouped in pairs that share a badge colour; the badge background uses the same colour
 * at 20% opacity.
 */
private fun typeColor(type: PhotoAIType): Color = when (type) {
    PhotoAIType.ENLARGER -> Color(0xFF3478F6)
    PhotoAIType.BATCH_UPSCALE, PhotoAIType.UPSCALE -> Color(0xFFFF9F0A)
    PhotoAIType.RETOUCH -> Color(0xFFBF5AF2)
    PhotoAIType.ENHANCE, PhotoAIType.SHARPEN -> Color(0xFF32ADE6)
    PhotoAIType.FILTER -> Color(0xFF30D158)
    else -> Color(0xFF636366)
}

/**
 * A new formatter is created on each call, using the default locale and time zone. The output is
 * the abbreviated month, a two-digit day and a four-digit year, then two spaces and a 24-hour
 * time.
 */
private fun formatDate(timestamp: Long): String {
    val fmt = SimpleDateFormat("MMM dd, yyyy  HH:mm", Locale.getDefault())
    return fmt.format(Date(timestamp))
}
