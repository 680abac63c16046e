/*
 * Defines composable lambdas that fill dialog slots. Titles, messages and the close icon are plain
 * () -> Unit. Buttons are RowScope extensions so they can go into row-based button slots. As
 * top-level vals, each lambda is created once and shared by every caller.
 */
package com.app.aiimglarger.presentation.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.app.aiimglarger.R
import com.app.aiimglarger.presentation.theme.primaryColor

// Dialog content lambdas used by MainScreen
val okButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.btn_ok), color = primaryColor)
}

val historyTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.dialog_title_history_records), color = Color.White)
}
/**
 * White at 80% alpha, dimmer than the pure white title above it.
 */
val historyNote: @Composable () -> Unit = {
    Text(
        "Only online model processing history is saved. All processed results will be cleared after 6 hours. Please download them promptly.",
        color = Color.White.copy(alpha = 0.8f)
    )
}
/**
 * Red marks the destructive choice, while cancelButton uses primaryColor.
 */
val deleteButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.btn_delete), color = Color.Red)
}
val cancelButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.btn_cancel), color = primaryColor)
}
val deleteAllTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.btn_delete_all), color = Color.White)
}
val deleteAllMessage: @Composable () -> Unit = {
    Text("Are you sure you want to delete all history records? This action cannot be undone.", color = Color.White.copy(alpha = 0.8f))
}
/**
 * Sets no color, unlike cancelButton, so Text takes its color from the text style or
 * LocalContentColor.
 */
val cancelButtonPlain: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.btn_cancel))
}
/**
 * These also set no color and follow the enclosing content color.
 */
val earnCreditTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.dialog_title_earn_free_credit))
}
val earnCreditMessage: @Composable () -> Unit = {
    Text(stringResource(R.string.dialog_msg_earn_free_credit))
}
/**
 * The cd_dismiss string is the content description read by accessibility services. The icon is
 * drawn at 20 dp with a 92% alpha white tint.
 */
val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, stringResource(R.string.cd_dismiss), Modifier.size(20.dp), tint = Color.White.copy(alpha = 0.92f))
}
