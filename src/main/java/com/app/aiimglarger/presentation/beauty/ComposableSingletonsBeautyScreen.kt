/*
 * Holds prebuilt composable lambdas for the beauty screen: icons, button labels, and dialog titles
 * and messages. Being top-level values, each is created once and the same instance is passed on
 * every recomposition. The Leave Page, Discard Changes and Reset All Changes dialogs each get a
 * white title, a message in white at 0.8 alpha, a red confirming label and a blue dismissing
 * label. Values with a RowScope receiver match the content slot of a Material3 button.
 */
package com.app.aiimglarger.presentation.beauty

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.CompareArrows
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.aiimglarger.R

/**
 * Renders nothing, for a slot that requires a composable but should stay empty.
 */
internal val emptyContent: @Composable () -> Unit = {
}

/**
 * Its content description comes from the btn_back string resource, so screen readers announce it.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.ChevronLeft, contentDescription = stringResource(R.string.btn_back), modifier = Modifier.size(28.dp), tint = Color.White)
}

/**
 * The RowScope receiver lets this be passed straight in as a button's content.
 */
internal val saveButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_save), fontSize = 17.sp, fontWeight = FontWeight.Medium)
}

internal val compareIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.CompareArrows, contentDescription = stringResource(R.string.cd_compare), tint = Color.White)
}

/**
 * Red text, the same red as the discard and reset labels.
 */
internal val goToHistoryButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_go_to_history), color = Color.Red)
}

internal val leavePageTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.dialog_title_leave_page), color = Color.White)
}

/**
 * The same blue tints every cancel-style action in this file.
 */
internal val stayHereButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_stay_here), color = Color(0xFF0059FF))
}

/**
 * A literal string rather than a string resource, so unlike the title and buttons it stays in
 * English whatever the locale.
 */
internal val leavePageMessage: @Composable () -> Unit = {
    Text(text = "Your image is being processed on the server. You can leave and check the result in History later.", color = Color.White.copy(alpha = 0.8f))
}

internal val discardButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_discard), color = Color.Red)
}

/**
 * Same text and color as cancelResetButtonText, but a separate value, so changing one leaves the
 * other unchanged.
 */
internal val cancelDiscardButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_cancel), color = Color(0xFF0059FF))
}

internal val discardChangesTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.dialog_title_discard_changes), color = Color.White)
}

/**
 * The 0.8 alpha dims the message below the fully white title.
 */
internal val discardChangesMessage: @Composable () -> Unit = {
    Text(text = "You have unsaved changes. Are you sure you want to discard all changes and leave?", color = Color.White.copy(alpha = 0.8f))
}

internal val resetButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_reset), color = Color.Red)
}

internal val cancelResetButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_cancel), color = Color(0xFF0059FF))
}

internal val resetAllChangesTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.dialog_title_reset_all_changes), color = Color.White)
}

internal val resetAllChangesMessage: @Composable () -> Unit = {
    Text(text = "Are you sure you want to discard all changes and reset to the original image?", color = Color.White.copy(alpha = 0.8f))
}

/**
 * At 16.dp and 0.6 alpha it is smaller and dimmer than the 28.dp, fully white back icon.
 */
internal val resetIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.RestartAlt, contentDescription = stringResource(R.string.btn_reset), modifier = Modifier.size(16.dp), tint = Color.White.copy(alpha = 0.6f))
}

// Slider thumb: white circle with a small shadow
internal val sliderThumb: @Composable (SliderState) -> Unit = {
    Box(Modifier.size(18.dp).shadow(2.dp, CircleShape).background(Color.White, CircleShape))
}
