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
 * Emits no UI at all. Use it where a composable slot must be filled but should stay empty.
 */
private val lambda_1812241423: @Composable () -> Unit = {
}

private val lambda534855248: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.ChevronLeft, contentDescription = stringResource(R.string.btn_back), modifier = Modifier.size(28.dp), tint = Color.White)
}

private val lambda600675592: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_save), fontSize = 17.sp, fontWeight = FontWeight.Medium)
}

private val lambda1165378931: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.CompareArrows, contentDescription = stringResource(R.string.cd_compare), tint = Color.White)
}

/**
 * The leave-page dialog is built from this red "go to history" action, the "stay here" action, the
 * title and the body below. The RowScope receiver fits these to a button's content slot.
 */
private val lambda_1805681285: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_go_to_history), color = Color.Red)
}

private val lambda_1294335358: @Composable () -> Unit = {
    Text(text = stringResource(R.string.dialog_title_leave_page), color = Color.White)
}

/**
 * Color(Long) reads the low 32 bits as packed ARGB. The same value tints every cancel-style action
 * in this file.
 */
private val lambda566035581: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_stay_here), color = Color(4278213119L))
}

/**
 * Dialog bodies use white at 0.8 alpha so they read as secondary to the full-white titles.
 */
private val lambda2039006723: @Composable () -> Unit = {
    Text(text = "Your image is being processed on the server. You can leave and check the result in History later.", color = Color.White.copy(alpha = 0.8f))
}

/**
 * The discard dialog is built from this action, the cancel action, the title and the body below.
 * The destructive action is red.
 */
private val lambda1724713316: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_discard), color = Color.Red)
}

private val lambda316987366: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_cancel), color = Color(4278213119L))
}

private val lambda_793089877: @Composable () -> Unit = {
    Text(text = stringResource(R.string.dialog_title_discard_changes), color = Color.White)
}

private val lambda_1496952852: @Composable () -> Unit = {
    Text(text = "You have unsaved changes. Are you sure you want to discard all changes and leave?", color = Color.White.copy(alpha = 0.8f))
}

/**
 * The reset dialog follows the same layout as the discard dialog, with its own title and body.
 */
private val lambda_1490711933: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_reset), color = Color.Red)
}

private val lambda1396529413: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_cancel), color = Color(4278213119L))
}

private val lambda286452170: @Composable () -> Unit = {
    Text(text = stringResource(R.string.dialog_title_reset_all_changes), color = Color.White)
}

private val lambda_417410805: @Composable () -> Unit = {
    Text(text = "Are you sure you want to discard all changes and reset to the original image?", color = Color.White.copy(alpha = 0.8f))
}

/**
 * At 16dp and 0.6 alpha, this reset icon is deliberately smaller and dimmer than the 28dp back
 * icon.
 */
private val lambda_531598380: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.RestartAlt, contentDescription = stringResource(R.string.btn_reset), modifier = Modifier.size(16.dp), tint = Color.White.copy(alpha = 0.6f))
}

// Slider thumb: white circle with a small shadow
private val lambda_1792124589: @Composable (SliderState) -> Unit = {
    Box(Modifier.size(18.dp).shadow(2.dp, CircleShape).background(Color.White, CircleShape))
}

/**
 * Each getter returns the same stored instance, so callers get an identical lambda object on every
 * recomposition rather than a new one.
 */
internal val getLambda_1812241423: @Composable () -> Unit
    get() = lambda_1812241423

internal val getLambda534855248: @Composable () -> Unit
    get() = lambda534855248

internal val getLambda600675592: @Composable RowScope.() -> Unit
    get() = lambda600675592

internal val getLambda1165378931: @Composable () -> Unit
    get() = lambda1165378931

internal val getLambda_1805681285: @Composable RowScope.() -> Unit
    get() = lambda_1805681285

internal val getLambda_1294335358: @Composable () -> Unit
    get() = lambda_1294335358

internal val getLambda566035581: @Composable RowScope.() -> Unit
    get() = lambda566035581

internal val getLambda2039006723: @Composable () -> Unit
    get() = lambda2039006723

internal val getLambda1724713316: @Composable RowScope.() -> Unit
    get() = lambda1724713316

internal val getLambda316987366: @Composable RowScope.() -> Unit
    get() = lambda316987366

internal val getLambda_793089877: @Composable () -> Unit
    get() = lambda_793089877

internal val getLambda_1496952852: @Composable () -> Unit
    get() = lambda_1496952852

internal val getLambda_1490711933: @Composable RowScope.() -> Unit
    get() = lambda_1490711933

internal val getLambda1396529413: @Composable RowScope.() -> Unit
    get() = lambda1396529413

internal val getLambda286452170: @Composable () -> Unit
    get() = lambda286452170

internal val getLambda_417410805: @Composable () -> Unit
    get() = lambda_417410805

internal val getLambda_531598380: @Composable () -> Unit
    get() = lambda_531598380

internal val getLambda_1792124589: @Composable (SliderState) -> Unit
    get() = lambda_1792124589
