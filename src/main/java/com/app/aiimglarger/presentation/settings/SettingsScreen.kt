/*
 * Renders the dark settings screen and turns its rows into outside actions: store and web links, a
 * share sheet, and a feedback email with a clipboard fallback. Settings state comes from
 * SettingsViewModel: the screen reads three flows and calls the unlock and clear methods. Tapping
 * the version line five times opens a masked code dialog. Its code goes to the view model, and the
 * result comes back as success or failure flags that a LaunchedEffect turns into a snackbar and
 * then clears. SettingsSection groups SettingRow items into rounded cards inside one scrolling
 * column.
 */
package com.app.aiimglarger.presentation.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.app.aiimglarger.R
import kotlinx.coroutines.launch

/**
 * Entry composable for the settings screen. The view model comes from Hilt unless a caller passes
 * one. onBack is accepted but not used in this body.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit = {},
    model: SettingsViewModel = hiltViewModel(),
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // These three flows are the only state read from the view model. The two unlock flags act as
    // one-shot events that this screen clears once it has shown them.
    val hasBatchReviewAccess by model.hasBatchReviewAccess.collectAsState()
    val unlockSucceeded by model.unlockSucceeded.collectAsState()
    val unlockFailed by model.unlockFailed.collectAsState()

    // Taps on the version line are counted in plain remember state. The count is not saved across
    // configuration changes and never expires, so five taps spread over any amount of time still
    // open the dialog.
    var versionTapCount by remember { mutableIntStateOf(0) }
    var showUnlockDialog by remember { mutableStateOf(false) }
    var unlockCodeInput by remember { mutableStateOf("") }
    // A dedicated interaction source lets the version line use a click handler with no ripple
    // indication.
    val versionInteractionSource = remember { MutableInteractionSource() }
    // Bottom navigation-bar inset in dp; it is added to the fixed 86dp so the last item scrolls
    // clear of the bottom area.
    val bottomInsetPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val bottomNavHeight = 86.dp

    // Any change of the three keys cancels and restarts this effect. showSnackbar suspends until
    // the snackbar leaves, so clearUnlockEvents runs only afterwards, and the flag stays set while
    // the message is on screen. If both flags are set, success wins.
    LaunchedEffect(unlockSucceeded, unlockFailed, hasBatchReviewAccess) {
        if (unlockSucceeded) {
            snackbarHostState.showSnackbar(context.getString(R.string.settings_review_access_enabled))
            model.clearUnlockEvents()
        } else if (unlockFailed) {
            snackbarHostState.showSnackbar(context.getString(R.string.settings_review_access_invalid_code))
            model.clearUnlockEvents()
        }
    }

    // Opens a link with ACTION_VIEW. Any failure, such as having no app to handle the link, is
    // swallowed, so the tap simply does nothing.
    fun openExternal(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (_: Exception) {
        }
    }

    // Tries the store app's market scheme for this package first. If starting that activity
    // throws, it falls back to the web listing for the same package id.
    fun rateTheApp() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            context.startActivity(intent)
        } catch (_: Exception) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}"),
            )
            context.startActivity(intent)
        }
    }

    // The share text is the settings_share_app_message string with the package name formatted in.
    // The system chooser lets the user pick a target, and failures are ignored.
    fun shareTheApp() {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(
                Intent.EXTRA_TEXT,
                context.getString(R.string.settings_share_app_message, context.packageName),
            )
        }
        try {
            context.startActivity(
                Intent.createChooser(
                    intent,
                    context.getString(R.string.settings_share_chooser_title),
                ),
            )
        } catch (_: Exception) {
        }
    }

    // Opens a feedback email with a fixed recipient and CC. versionName and versionCode come from
    // versionString, so they fall back to the same defaults when the package lookup failed.
    fun openSupportEmail(versionName: String, versionCode: Long) {
        val supportEmail = "support@app.example"
        val ccEmail = "feedback@app.example"

        // Builds the prefilled body. It starts with two newlines so the user types above a "---"
        // separator, followed by a device line, an Android release/SDK line and an app version
        // line, each from its formatted string resource.
        fun buildFeedbackBody(): String {
            val appVersionInfo = context.getString(
                R.string.settings_feedback_app_version,
                versionName,
                versionCode,
            )

            val deviceInfo = context.getString(
                R.string.settings_feedback_device,
                Build.MANUFACTURER,
                Build.MODEL,
            )
            val systemInfo = context.getString(
                R.string.settings_feedback_android,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT,
            )

            return buildString {
                append("\n\n")
                append("---\n")
                append(deviceInfo)
                append("\n")
                append(systemInfo)
                append("\n")
                append(appVersionInfo)
            }
        }

        try {
            // ACTION_SENDTO with a bare mailto URI limits the match to email apps. Recipients are
            // passed as String arrays in EXTRA_EMAIL and EXTRA_CC, as those extras require.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
                putExtra(Intent.EXTRA_CC, arrayOf(ccEmail))
                putExtra(
                    Intent.EXTRA_SUBJECT,
                    context.getString(R.string.settings_feedback_subject),
                )
                putExtra(Intent.EXTRA_TEXT, buildFeedbackBody())
            }
            context.startActivity(intent)
        } catch (_: Exception) {
            // No mail app: copy the address and tell the user
            val clipboard = context.getSystemService(ClipboardManager::class.java)
            // getSystemService can return null, so the copy is skipped rather than crashing. The
            // snackbar still goes through showEmailCopiedMessage, launched on the remembered scope
            // because this catch block is not a coroutine.
            clipboard?.setPrimaryClip(ClipData.newPlainText("email", supportEmail))
            scope.launch {
                showEmailCopiedMessage(
                    snackbarHostState = snackbarHostState,
                    context = context,
                    email = supportEmail,
                )
            }
        }
    }

    // Read once and kept for the composition's lifetime. A null versionName becomes "1.0.0" while
    // the real code is kept, and any lookup exception gives ("1.0.0", 1).
    val versionString = remember {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionName = packageInfo.versionName ?: "1.0.0"
            val versionCode = packageInfo.longVersionCode
            Pair(versionName, versionCode)
        } catch (_: Exception) {
            Pair("1.0.0", 1L)
        }
    }
    // The version name and version code are formatted into settings_version_format for the
    // tappable footer line.
    val versionDisplay = stringResource(
        R.string.settings_version_format,
        versionString.first,
        versionString.second,
    )

    // The root box pads for the status bar only. The bottom inset is handled separately by the
    // scroll column and the snackbar host.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF121212))
            .windowInsetsPadding(WindowInsets.statusBars),
        contentAlignment = Alignment.TopStart,
    ) {
        // Scroll is applied before padding, so the bottom padding scrolls with the content. With a
        // 48dp navigation inset, the column ends with 48 + 86 = 134dp of empty space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp)
                .padding(bottom = bottomInsetPadding + bottomNavHeight),
        ) {
            Spacer(modifier = Modifier.height(30.dp))

            SettingsSection(title = stringResource(R.string.settings_support_us)) {
                SettingRow(
                    title = stringResource(R.string.settings_rate_the_app),
                    icon = Icons.Filled.Star,
                    iconColor = Color(0xFF0059FF),
                    onClick = { rateTheApp() },
                )
                SettingRow(
                    title = stringResource(R.string.settings_share_the_app),
                    icon = Icons.Filled.Share,
                    iconColor = Color(0xFF259CF4),
                    onClick = { shareTheApp() },
                )
            }

            Spacer(modifier = Modifier.height(30.dp))

            SettingsSection(title = stringResource(R.string.settings_about_us)) {
                SettingRow(
                    title = stringResource(R.string.settings_website),
                    icon = Icons.Filled.Language,
                    iconColor = Color(0xFF00CC8A),
                    onClick = { openExternal("https://app.example") },
                )
                SettingRow(
                    title = stringResource(R.string.settings_feedback_email),
                    icon = Icons.Filled.Email,
                    iconColor = Color(0xFFE145F5),
                    onClick = { openSupportEmail(versionString.first, versionString.second) },
                )
                SettingRow(
                    title = stringResource(R.string.settings_twitter),
                    icon = Icons.AutoMirrored.Filled.Chat,
                    iconColor = Color(0xFF111317),
                    onClick = { openExternal("https://x.com/exampleuser") },
                )
                SettingRow(
                    title = stringResource(R.string.settings_discord),
                    icon = Icons.Filled.Forum,
                    iconColor = Color(0xFF5865F2),
                    onClick = { openExternal("https://discord.gg/exampleinvite") },
                )
            }

            Spacer(modifier = Modifier.height(30.dp))

            SettingsSection(title = stringResource(R.string.settings_help)) {
                SettingRow(
                    title = stringResource(R.string.settings_privacy_policy),
                    icon = Icons.Filled.Lock,
                    iconColor = Color(0xFF0059FF),
                    onClick = { openExternal("https://app.example/privacy-policy") },
                )
                SettingRow(
                    title = stringResource(R.string.settings_terms_of_use),
                    icon = Icons.Filled.Description,
                    iconColor = Color(0xFF00CC8A),
                    onClick = { openExternal("https://app.example/terms") },
                )
            }

            Spacer(modifier = Modifier.height(32.dp))

            Text(
                text = versionDisplay,
                color = Color.White.copy(alpha = 0.55f),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = versionInteractionSource,
                        indication = null,
                    ) {
                        // Once access is granted, taps only show the status message and return
                        // early, so the counter never grows and the dialog cannot reopen.
                        if (hasBatchReviewAccess) {
                            scope.launch {
                                showAccessStatusMessage(
                                    snackbarHostState = snackbarHostState,
                                    context = context,
                                )
                            }
                            return@clickable
                        }

                        // Five taps on the version line open the unlock dialog
                        versionTapCount += 1
                        // Taps one to four only increment the count. The fifth resets it to 0,
                        // clears any earlier input and shows the dialog, so the next five taps
                        // start a fresh cycle.
                        if (versionTapCount >= 5) {
                            versionTapCount = 0
                            unlockCodeInput = ""
                            showUnlockDialog = true
                        }
                    },
            )
        }

        // Every exit path (dismiss request, confirm, cancel) hides the dialog and blanks the
        // input, so a typed code never survives into the next opening.
        if (showUnlockDialog) {
            AlertDialog(
                onDismissRequest = {
                    showUnlockDialog = false
                    unlockCodeInput = ""
                },
                title = { Text(text = stringResource(R.string.settings_review_access_title)) },
                text = {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(text = stringResource(R.string.settings_review_access_message))
                        // The input is masked with PasswordVisualTransformation and kept to a
                        // single line. The text is stored unchanged in unlockCodeInput.
                        OutlinedTextField(
                            value = unlockCodeInput,
                            onValueChange = { unlockCodeInput = it },
                            label = { Text(stringResource(R.string.settings_review_access_input_label)) },
                            visualTransformation = PasswordVisualTransformation(),
                            singleLine = true,
                        )
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            model.unlockBatchReviewAccess(unlockCodeInput)
                            showUnlockDialog = false
                            unlockCodeInput = ""
                        },
                    ) {
                        // Confirm hands the raw input to the view model and closes the dialog at
                        // once. The outcome arrives later through the unlock flags watched by the
                        // LaunchedEffect above.
                        Text(text = stringResource(R.string.settings_review_access_confirm))
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = {
                            showUnlockDialog = false
                            unlockCodeInput = ""
                        },
                    ) {
                        // The cancel label reuses the processing_mode_cancel string resource.
                        Text(text = stringResource(R.string.processing_mode_cancel))
                    }
                },
            )
        }

        // The bottom offset stacks navigationBarsPadding with a padding of inset plus 72dp. With a
        // 48dp inset, snackbars sit 48 + 48 + 72 = 168dp above the screen's bottom edge.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = bottomInsetPadding + 72.dp),
        )
    }
}

/**
 * Row with a colored icon, a title and a trailing chevron.
 */
@Composable
private fun SettingRow(
    title: String,
    icon: ImageVector,
    iconColor: Color,
    onClick: () -> Unit,
) {
    // clickable is placed before padding, so the whole row, padding included, is the touch target.
    // The 12dp spacing separates the icon tile, title and chevron.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The tile is clipped before its background is drawn, so the colour fills only the 12dp
        // rounded shape behind the white icon.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(iconColor),
            contentAlignment = Alignment.Center,
        ) {
            // Icons have no content description, so accessibility services announce only the title
            // text.
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(24.dp),
            )
        }
        // Weight 1f lets the title take all the remaining width, which pins the chevron to the
        // trailing edge and lets long titles wrap instead of pushing it off.
        Text(
            text = title,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            modifier = Modifier.weight(1f),
        )
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = Color.White.copy(alpha = 0.38f),
            modifier = Modifier.size(16.dp),
        )
    }
}

/**
 * Shows a dimmed header above a rounded card holding the given rows. The 16dp header inset lines
 * up with the row padding in SettingRow. Clipping comes before the faint white background, so the
 * background follows the 20dp corners, and the ColumnScope receiver stacks the rows vertically.
 */
@Composable
private fun SettingsSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column {
        Text(
            text = title,
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            modifier = Modifier
                .padding(start = 16.dp)
                .padding(bottom = 12.dp),
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(Color.White.copy(alpha = 0.04f)),
        ) {
            content()
        }
    }
}
