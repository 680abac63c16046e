/*
 * Builds the app's main screen: a scaffold with Home, History and Settings tabs, a top bar with
 * history actions and a credit chip, and dialogs driven by local flags. Home card taps go through
 * onFunctionSelected. The enlarge route asks MainViewModel for a single-image entry policy and
 * either navigates at once or opens a prompt. Every other route goes straight to onNavigate.
 * Credits, purchase status and whether the history note was seen are collected from MainViewModel.
 * Each dialog shows while its flag, or entryPrompt, is set, and every one of its buttons and its
 * dismiss clears that flag.
 */
package com.app.aiimglarger.presentation.main

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.CollectionsBookmark
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.FaceRetouchingNatural
import androidx.compose.material.icons.filled.FilterVintage
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.app.aiimglarger.R
import com.app.aiimglarger.data.model.ModelType
import com.app.aiimglarger.domain.service.SingleImageEntryPolicy
import com.app.aiimglarger.domain.service.SingleImageOfflineEntryBehavior
import com.app.aiimglarger.presentation.MainViewModel
import com.app.aiimglarger.presentation.history.HistoryScreen
import com.app.aiimglarger.presentation.history.HistoryViewModel
import com.app.aiimglarger.presentation.home.Feature
import com.app.aiimglarger.presentation.navigation.Screen
import com.app.aiimglarger.presentation.settings.SettingsScreen
import com.app.aiimglarger.presentation.theme.primaryColor

/** One card of the Home tab; [type] is the route it opens. */
data class HomeCard(val feature: Feature) {
    /**
     * The feature's route, which the span rule in HomeContent compares with Screen.Enlarge.route
     * and which the key lambda there returns.
     */
    val type: String get() = feature.route
}

/**
 * Color(Long) takes a packed ARGB value, so each literal carries its alpha in its top byte.
 */
private fun gradient(start: Long, end: Long) = Brush.linearGradient(listOf(Color(start), Color(end)))

/** The Home cards, one per feature route, the enlarge card first and full width. */
val HOME_CARDS: List<HomeCard> = listOf(
    HomeCard(Feature(R.string.type_enlarger, R.string.feature_desc_enlarge_image, Icons.Default.ZoomIn, Screen.Enlarge.route, gradient(0xFF3478F6, 0xFF5B6CFF))),
    HomeCard(Feature(R.string.type_batch_upscale, R.string.feature_desc_batch_upscale, Icons.Default.CollectionsBookmark, Screen.BatchUpscale.route, gradient(0xFFFF9F0A, 0xFFFF6B3D))),
    HomeCard(Feature(R.string.type_retouch, R.string.feature_desc_face_retouch, Icons.Default.FaceRetouchingNatural, Screen.Beauty.route, gradient(0xFFBF5AF2, 0xFF8E44AD))),
    HomeCard(Feature(R.string.type_enhance, R.string.home_card_desc_image_enhancement, Icons.Default.AutoFixHigh, Screen.Adjust.route, gradient(0xFF32ADE6, 0xFF1E7FB8))),
    HomeCard(Feature(R.string.type_filter, R.string.feature_desc_photo_effects, Icons.Default.FilterVintage, Screen.Filter.route, gradient(0xFF30D158, 0xFF1E9E45)))
)

/**
 * Draws one card: an icon above the title and a description of at most two lines, in white over
 * the feature gradient.
 */
@Composable
fun HomeCardView(item: HomeCard, onClick: () -> Unit) {
    // The clip comes before background and clickable, so both the fill and the touch ripple stay
    // inside the rounded corners. The padding comes last, so the padded edge is still part of the
    // click area. SpaceBetween pushes the text to the bottom when the 130dp minimum height leaves
    // spare room.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 130.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(item.feature.gradient)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // No content description, since the title text below names the card.
        Icon(item.feature.icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(32.dp))
        Column(Modifier.padding(top = 8.dp)) {
            Text(stringResource(item.feature.titleRes), color = Color.White, fontSize = 17.sp)
            Text(stringResource(item.feature.descriptionRes), color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp, maxLines = 2)
        }
    }
}

/** The Home tab: the feature cards in a two-column grid, through the grid item adapters. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun HomeContent(cards: List<HomeCard>, onFunctionSelected: (String) -> Unit, padding: PaddingValues) {
    // The enlarge card spans both columns of the fixed two-column grid, and every other card takes
    // one. With the five HOME_CARDS this gives enlarge alone on the first row, then two rows of
    // two.
    val span: (LazyGridItemSpanScope, HomeCard) -> GridItemSpan = { _, card ->
        GridItemSpan(if (card.type == Screen.Enlarge.route) 2 else 1)
    }
    // The 16dp content padding and 12dp gaps apply between and around cards, inside the scaffold
    // padding passed in.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Items are addressed by index, with cards.size as the count. The key, span, content type
        // and content are each built from cards by the grid item adapter classes and cast to the
        // function types that items expects. The casts are unchecked, hence the suppression on the
        // function.
        items(
            cards.size,
            key = HomeContentGridItemsKey({ card: HomeCard -> card.type }, cards) as (Int) -> Any,
            span = HomeContentGridItemsSpan(span, cards) as LazyGridItemSpanScope.(Int) -> GridItemSpan,
            contentType = HomeContentGridItemsContentType(HomeContentGridItemsNullKey.INSTANCE, cards) as (Int) -> Any?,
            itemContent = HomeContentGridItem(cards, onFunctionSelected) as @Composable LazyGridItemScope.(Int) -> Unit
        )
    }
}

/**
 * The item-click step of the main screen: hands the current click handler to [callback].
 * The other states are unused here.
 */
fun mainScreenItemClick(
    callback: (Any?) -> Unit,
    onItemClick: State<*>,
    utilityPdfUri: MutableState<*>,
    utilityPdfPages: MutableState<*>,
    utilityPdfLoadError: MutableState<*>
): Any {
    // Reads the State when called, so the callback gets the handler that is current at click time.
    callback(onItemClick.value)
    return Unit
}

/**
 * onNavigate takes any route string, and onNavigateToEnlarge takes the model type the enlarge
 * screen should open with.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    onNavigate: (String) -> Unit,
    onNavigateToEnlarge: (ModelType) -> Unit,
    viewModel: MainViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // rememberSaveable keeps the selected tab across configuration changes. The dialog flags below
    // use plain remember and start closed again.
    var tab by rememberSaveable { mutableStateOf(TabItem.HOME) }
    // Non-null while the enlarge entry dialog is shown, and holds the policy whose prompt texts
    // fill it.
    var entryPrompt by remember { mutableStateOf<SingleImageEntryPolicy?>(null) }
    var showHistoryNote by remember { mutableStateOf(false) }
    var showDeleteAll by remember { mutableStateOf(false) }
    var showEarnCredit by remember { mutableStateOf(false) }
    val credits by viewModel.credits.collectAsState()
    val hasPurchase by viewModel.hasPurchase.collectAsState()
    // Read when the History tab is chosen, to open the history note on its own until it has been
    // seen.
    val historyNoteSeen by viewModel.historyNoteSeen.collectAsState()

    // The single click handler for all Home cards, passed down to HomeContent.
    val onFunctionSelected: (String) -> Unit = { route ->
        if (route == Screen.Enlarge.route) {
            val policy = viewModel.resolveSingleImageEntry()
            // Only ENTER_OFFLINE_DIRECTLY skips the dialog and opens enlarge with the policy's
            // offline model type. Any other behavior stores the policy, which brings up the entry
            // dialog below.
            if (policy.offlineEntryBehavior == SingleImageOfflineEntryBehavior.ENTER_OFFLINE_DIRECTLY) {
                onNavigateToEnlarge(policy.offlineTapTargetModelType)
            } else {
                entryPrompt = policy
            }
        } else {
            onNavigate(route)
        }
    }

    Scaffold(
        containerColor = Color(0xFF121212),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(tab.titleRes), color = Color.White) },
                actions = {
                    if (tab == TabItem.HISTORY) {
                        // Opens the same history note that first entering the tab may show.
                        IconButton(onClick = { showHistoryNote = true }) {
                            Icon(Icons.Default.Info, contentDescription = stringResource(R.string.dialog_title_history_records), tint = Color.White)
                        }
                        // Only opens a confirmation. The delete runs from the dialog's confirm
                        // button.
                        IconButton(onClick = { showDeleteAll = true }) {
                            Icon(Icons.Default.DeleteSweep, contentDescription = stringResource(R.string.btn_delete_all), tint = Color.White)
                        }
                    }
                    if (!hasPurchase) {
                        // The credit chip shows only while there is no purchase. Tapping it starts
                        // preloading the rewarded ad as the earn-credit dialog opens, before the
                        // user confirms.
                        Row(
                            Modifier
                                .clip(RoundedCornerShape(14.dp))
                                .clickable { viewModel.preloadRewardedAd(); showEarnCredit = true }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Default.Stars, contentDescription = null, tint = primaryColor, modifier = Modifier.size(18.dp))
                            Text("$credits", color = Color.White, modifier = Modifier.padding(start = 4.dp))
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF121212))
            )
        },
        bottomBar = {
            NavigationBar(containerColor = Color(0xFF1C1C1E)) {
                // One bar item per TabItem entry, in declaration order. Choosing History opens the
                // note while historyNoteSeen is false. It turns true once the note dialog is
                // confirmed or dismissed.
                TabItem.entries.forEach { item ->
                    NavigationBarItem(
                        selected = tab == item,
                        onClick = {
                            tab = item
                            if (item == TabItem.HISTORY && !historyNoteSeen) showHistoryNote = true
                        },
                        icon = { Icon(item.icon, contentDescription = null) },
                        label = { Text(stringResource(item.titleRes)) }
                    )
                }
            }
        }
    ) { padding ->
        when (tab) {
            // All Home cards go through onFunctionSelected, so the enlarge policy check applies
            // only to cards with that route.
            TabItem.HOME -> HomeContent(HOME_CARDS, onFunctionSelected, padding)
            TabItem.HISTORY -> Box(Modifier.padding(padding)) {
                // hiltViewModel resolves against the current LocalViewModelStoreOwner with the
                // default key. The delete-all dialog below makes the same call, so it gets the
                // same HistoryViewModel whose list this screen shows.
                HistoryScreen(historyViewModel = hiltViewModel<HistoryViewModel>(), onOpen = onNavigate)
            }
            TabItem.SETTINGS -> Box(Modifier.padding(padding)) { SettingsScreen() }
        }
    }

    // Confirming clears the prompt, then opens enlarge with the ONLINE model type. Cancel or
    // dismiss only clears it. When offlineTapPrompt or its labels are null, the buttons fall back
    // to string resources and the dialog shows no message text.
    entryPrompt?.let { policy ->
        val prompt = policy.offlineTapPrompt
        AlertDialog(
            onDismissRequest = { entryPrompt = null },
            confirmButton = {
                TextButton(onClick = { entryPrompt = null; onNavigateToEnlarge(ModelType.ONLINE) }) {
                    Text(prompt?.primaryActionLabel ?: stringResource(R.string.dialog_btn_switch_online), color = primaryColor)
                }
            },
            dismissButton = {
                TextButton(onClick = { entryPrompt = null }) {
                    Text(prompt?.secondaryActionLabel ?: stringResource(R.string.dialog_btn_cancel))
                }
            },
            text = { Text(prompt?.message.orEmpty()) }
        )
    }
    // Both the confirm and the dismiss paths mark the note seen, so switching to History no longer
    // opens it by itself.
    if (showHistoryNote) {
        AlertDialog(
            onDismissRequest = { showHistoryNote = false; viewModel.markHistoryNoteSeen() },
            confirmButton = {
                TextButton(onClick = { showHistoryNote = false; viewModel.markHistoryNoteSeen() }, content = okButton)
            },
            title = historyTitle,
            text = historyNote,
            containerColor = Color(0xFF1C1C1E)
        )
    }
    // Deletes every record only from the confirm button. Dismissing or cancelling just closes the
    // dialog.
    if (showDeleteAll) {
        val historyViewModel: HistoryViewModel = hiltViewModel()
        AlertDialog(
            onDismissRequest = { showDeleteAll = false },
            confirmButton = {
                TextButton(onClick = { showDeleteAll = false; historyViewModel.deleteAllRecords() }, content = deleteButton)
            },
            dismissButton = { TextButton(onClick = { showDeleteAll = false }, content = cancelButton) },
            title = deleteAllTitle,
            text = deleteAllMessage,
            containerColor = Color(0xFF1C1C1E)
        )
    }
    // Closes the dialog first, then shows the rewarded ad only when the context is an Activity. A
    // failure message is shown as a short toast, and the reward callback does nothing here.
    if (showEarnCredit) {
        AlertDialog(
            onDismissRequest = { showEarnCredit = false },
            confirmButton = {
                TextButton(onClick = {
                    showEarnCredit = false
                    val activity = context as? Activity ?: return@TextButton
                    viewModel.showRewardedAd(activity, onRewarded = {}, onFailed = { message ->
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    })
                }, content = okButton)
            },
            dismissButton = { TextButton(onClick = { showEarnCredit = false }, content = cancelButtonPlain) },
            title = earnCreditTitle,
            text = earnCreditMessage
        )
    }
}
